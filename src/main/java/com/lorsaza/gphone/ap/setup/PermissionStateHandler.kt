/*
 * Updates the permission setup screen for each step it receives. NOTIFICATIONS and BACKGROUND_EXEC
 * set the title, the description and the buttons. DONE records completion in preferences, requests
 * app initialization when needed, and navigates on.
 */
package com.lorsaza.gphone.ap.setup

import android.content.Context
import com.lorsaza.gphone.ap.main.CoreApp
import com.lorsaza.gphone.ap.setup.PermissionFragment.Step
import com.lorsaza.gphone.ap.srvc.InitAppWorker
import com.lorsaza.gphone.aprofile.R
import unnamed.BaseApp
import unnamed.Lambda
import unnamed.PrefsEditorUtil
import unnamed.Transform

class PermissionStateHandler(private val fragment: PermissionFragment) : Lambda(1), Transform<Any?, Unit> {

    override fun apply(input: Any?) {
        // A null step, or any step not handled below, changes nothing.
        val step = input as Step?
        when (step) {
            Step.NOTIFICATIONS -> {
                // Index 0 of delegateProps resolves the title view, and index 1 resolves the
                // description view.
                fragment.titleView.resolve(fragment, PermissionFragment.delegateProps[0]).text = fragment.getString(R.string.bl_show_notifications)
                // The description is three lines joined by newlines, each starting with "• ".
                fragment.descView.resolve(fragment, PermissionFragment.delegateProps[1]).text = "• " + fragment.getString(R.string.pref_profile_noty_group) + "\n" +
                        "• " + fragment.getString(R.string.pref_last_activated_profile_desc) + "\n" +
                        "• " + fragment.getString(R.string.bl_show_notifications_desc)
                val allowText = fragment.getString(R.string.bl_allow)
                fragment.navigator?.setPositiveButton(allowText)
                val denyText = fragment.getString(R.string.bl_deny)
                // This step sets a deny label and passes true, while the background step passes
                // null and false.
                fragment.navigator?.setNegativeButton(denyText, true)
            }
            Step.BACKGROUND_EXEC -> {
                fragment.titleView.resolve(fragment, PermissionFragment.delegateProps[0]).text = fragment.getString(R.string.bab_allow_bg_exec_title)
                // The first string takes the auto-rules page name as its argument. A blank line
                // then separates it from the doze whitelist title, and that title's description
                // takes the app's display name.
                fragment.descView.resolve(fragment, PermissionFragment.delegateProps[1]).text =
                    fragment.getString(R.string.bab_allow_bg_exec_desc, fragment.getString(R.string.page_auto_rules)) + "\n\n" + fragment.getString(R.string.dlg_doze_whitelist_title) + "\n" + fragment.getString(
                        R.string.dlg_doze_whitelist_desc,
                        (BaseApp.getInstance() as CoreApp).displayName
                    )

                val allowText = fragment.getString(R.string.bl_allow)
                fragment.navigator?.setPositiveButton(allowText)
                fragment.navigator?.setNegativeButton(null, false)
            }
            Step.DONE -> {
                val stateFlow = InitAppWorker.state
                val context = fragment.requireContext()
                val fgPrefs = context.getSharedPreferences("BgCmdFgSrvc", Context.MODE_PRIVATE)
                val editor = fgPrefs.edit()
                // The flag is written before initialization is requested and before navigation.
                editor.putBoolean("s", true)
                PrefsEditorUtil.applyEdits(editor)
                // Initialization is requested only while the worker state differs from 2.
                if (InitAppWorker.state.get() != 2) {
                    InitAppWorker.requestInitApp(context, true)
                }
                // Navigation runs on every DONE, whether or not initialization was requested.
                fragment.navigator?.navigateTo(PermissionFragment::class.java)
            }
            else -> {}
        }
    }

}
