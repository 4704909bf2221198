/*
 * Shows a dialog titled with a rule's name, whose message starts as a waiting text and is later
 * replaced by a description of the rule's expression and conditions. The rule id travels in the
 * fragment arguments. The factory hands that id to a view model whose live data builds the text
 * off the main thread. The dialog observes that live data and writes each emitted text into its
 * message.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import com.lorsaza.gphone.ap.expreval.ExprVariables
import com.lorsaza.gphone.aprofile.R
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConditionValueDialog : BaseDialogFragment3() {
    object Launcher {
        /**
         * Returns null when a fragment with this tag already exists or the activity's window is
         * invalid, so a second dialog is never created for the same manager.
         */
        fun show(rid: Long, act: FragmentActivity, fmgr: FragmentManager): ConditionValueDialog? {
            if (fmgr.findFragmentByTag(TAG) != null) {
                return null
            }
            if (blBaseGgFrgWnd.IsWndInvalid(act)) {
                return null
            }
            val dlg = ConditionValueDialog()
            dlg.arguments = bundleOf(
                ARG_RID to rid
            )
            // The dialog is returned unshown; nothing here adds it to the fragment manager.
            return dlg
        }
    }

    class EvaluatedValueViewModelFactory(
        private val rid: Long,
    ) : ViewModelProvider.Factory {
        /**
         * Ignores the requested class and always builds an EvaluatedValueViewModel, so this
         * factory only fits that view model.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return EvaluatedValueViewModel(rid) as T
        }
    }

    private val viewModel by viewModels<EvaluatedValueViewModel> {
        // A missing argument yields 0, which the view model turns into an empty message.
        EvaluatedValueViewModelFactory(arguments?.getLong(ARG_RID) ?: 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val rid = arguments?.getLong(ARG_RID) ?: 0L
        val ri = RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(rid)
        return AlertDialog.Builder(ctx).apply {
            setTitle(ri?.name)
            // The waiting text is set only when the rule is found; otherwise the dialog has a
            // title lookup result of null and no message.
            setMessage(
                if (ri != null) {
                    getString(R.string.bl_waiting)
                } else {
                    null
                }
            )
            setNegativeButton(R.string.bl_close, null)
        }.create()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A dialog fragment may have no view, in which case the fragment itself serves as
        // lifecycle owner.
        viewModel.message.observe(if (view != null) viewLifecycleOwner else this) { msg ->
            (dialog as? AlertDialog)?.setMessage(msg)
        }
    }

    class EvaluatedValueViewModel(
        val rid: Long,
    ) : ViewModel() {
        /**
         * The builder runs once observed and emits a single value: the rule lookup happens on the
         * caller's dispatcher and the text is built on the default dispatcher. An id of 0 or an
         * unknown rule emits an empty string.
         */
        val message = liveData {
            val msg = if (rid != 0L) {
                RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(rid)?.let {
                    withContext(Dispatchers.Default) {
                        it.createMessage()
                    }
                } ?: ""
            } else {
                ""
            }
            emit(msg)
        }

        /**
         * With expressions on, the heading and the expression on one line (tabs and line breaks
         * become spaces, runs of spaces shrink to one) come first, then a blank line. Then each
         * condition gets a line named by its position, as the expression names it.
         */
        private fun Profile.createMessage(): String {
            val context = BaseApp.getInstance()
            val sb = StringBuilder()
            if (useExpression) {
                sb.append(context.getString(R.string.conditions_logical_statement)).append('\n')
                expression?.let {
                    // For example "a\tb\n  c" becomes "a b  c" after the first replace and "a b c"
                    // after the second.
                    sb.append(it.replace(Regex("[\\t\\n\\r]"), " ").replace(Regex("[ ]+"), " ").trim()).append('\n')
                }
                sb.append('\n')
            }
            sb.append(context.getString(R.string.fld_conditions_title))
            conds.forEachIndexed { index, cond ->
                sb.append('\n').append(ExprVariables.indexedName(index)).append(": ").append(cond.title)
                    .append(" (").append(cond.summary).append(')')
            }
            return sb.toString()
        }
    }

    companion object {
        /**
         * Both keys derive from the class name; TAG is also the lookup key that show checks for an
         * existing dialog.
         */
        @JvmField
        val ARG_RID = ConditionValueDialog::class.java.name + ".rid"
        @JvmField
        val TAG = ConditionValueDialog::class.java.name
    }
}
