/*
 * An activity for editing one piece of text that shows a live preview of it with its placeholders
 * expanded by ExprEvaluator, and lists the date keywords that can be inserted. The caller passes a
 * title, starting text, length limit, single-line flag and a code as intent extras; start() fills
 * these in. Each text change cancels the previous preview job and expands a snapshot of the text
 * on a background context, then writes the result on the main thread. finish() always returns
 * RESULT_OK with the edited text and the unchanged code. Interstitial ad callbacks go through
 * ActivityDispatcher.
 */
package com.lorsaza.gphone.ap.variable

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.inputmethod.TargetCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.lorsaza.gphone.aprofile.R
import com.lorsaza.gphone.base.gab.widget.blLinearLayoutManager
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityDispatcher
import unnamed.AppBaseWnd
import unnamed.ClickableSectionedAdapter
import unnamed.CoroutineContexts
import unnamed.ExprEvaluator
import unnamed.InterstitialManager
import unnamed.NativeAdHolder
import unnamed.SectionedAdapter
import unnamed.StringUtils
import unnamed.ViewFinder

class EditTextWithPhraseWnd : AppBaseWnd(), InterstitialManager.Listener {

    private val editLazy = lazy { requireView(R.id.edit) as EditText }
    private val previewLazy = lazy { requireView(R.id.preview) as TextView }
    val editText get() = editLazy.value
    private val previewTv get() = previewLazy.value

    /**
     * Read from the "cd" extra in onCreate and handed back unchanged in finish(); it may be null.
     */
    private var code: String? = null

    /**
     * Kept so that a newer edit can cancel a preview still running, which stops a slower, older
     * result from overwriting the latest one.
     */
    private var previewJob: Job? = null

    /**
     * items and itemDesc are parallel lists of equal length: each date keyword in order, then one
     * final "{" entry.
     */
    class PhraseListAdapter(wnd: EditTextWithPhraseWnd, callback: TargetCallback) :
        ClickableSectionedAdapter<SectionedAdapter.SectionViewHolder>() {

        private val items = ArrayList<String>()
        private val itemDesc = ArrayList<CharSequence>()
        private val inflater = LayoutInflater.from(wnd)

        /**
         * The click callback and section host are assigned only while created is false.
         */
        init {
            if (!created) {
                itemClickListener = callback
                if (!created) {
                    sectionHost = this
                }
            }
            val dks = ExprEvaluator.getDateKeywords()
            items.addAll(dks)
            // The "{" entry goes after every keyword, and its description is added after the loop,
            // so the two lists keep the same indices.
            items.add("{")
            for (item in dks) {
                // Each description is the keyword wrapped as "{k}" and passed through
                // ExprEvaluator.template with INSTANCE.
                itemDesc.add(ExprEvaluator.template.visitPlaceholders("{" + item + "}", ExprEvaluator.INSTANCE))
            }
            itemDesc.add("{")
        }

        override fun createHeaderHolder(parent: RecyclerView): PhraseItemHolder {
            return PhraseItemHolder(inflater.inflate(R.layout.simple_list_item_2, parent, false))
        }

        /**
         * Returns null for any position outside items.
         */
        fun formatItem(position: Int): String? {
            return if (position >= 0 && position < items.size) {
                val e = items[position]
                // The trailing "{" entry gets one more "{", giving "{{". Other entries are
                // wrapped in braces, so a keyword k is shown as "{k}".
                if (StringUtils.startsWith("{", e)) {
                    StringUtils.withPrefix("{", e)
                } else {
                    "{" + e + "}"
                }
            } else {
                null
            }
        }

        override fun getBodyCount(): Int {
            return items.size
        }

        override fun onBindItem(holder: SectionedAdapter.SectionViewHolder, position: Int) {
            holder as PhraseItemHolder
            // Positions out of range leave the holder's views as they were.
            if (position >= 0 && position < items.size) {
                val title = formatItem(position)
                val desc = itemDesc[position]
                holder.titleView.text = title
                holder.descView.text = desc
            }
        }
    }

    class PhraseItemHolder(view: View) : SectionedAdapter.SectionViewHolder(view) {
        val titleView = ViewFinder.findView<TextView>(view, R.id.title)
        val descView = ViewFinder.findView<TextView>(view, R.id.desc)
    }

    override fun getAdUnitId(): String {
        return "/EditTextWithPhrase"
    }

    override fun CreateAdManager(): NativeAdHolder? {
        return null
    }

    /**
     * The result is set to RESULT_OK on every finish, which replaces the RESULT_CANCELED default
     * from onCreate.
     */
    override fun finish() {
        val extras = Intent()
        extras.putExtra("txt", editText.text.toString())
        extras.putExtra("cd", code)

        setResult(Activity.RESULT_OK, extras)

        super.finish()
    }

    @Suppress("NAME_SHADOWING")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.edit_text_with_phrase_wnd)
        SetSupportActionBar(R.id.toolbar_top)

        val intent = intent
        val title = intent.getStringExtra("tit")
        // Defaults to 1024 and is clamped to at least 1, so a zero or negative extra still gives a
        // usable filter and counter: for example, max=0 becomes 1.
        val max = 1.coerceAtLeast(intent.getIntExtra("max", 1024))
        code = intent.getStringExtra("cd")

        setTitle(title)
        // Default result, in place until finish() replaces it.
        setResult(Activity.RESULT_CANCELED)

        requireView<TextInputLayout>(R.id.edit_parent).apply {
            hint = title
            counterMaxLength = max
        }
        editText.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(ti: Editable?) {
                    previewJob?.cancel()
                    // The text is copied so that the background expansion reads a fixed copy while
                    // the user keeps editing the live Editable.
                    val snapshot = SpannableStringBuilder(editText.text)
                    previewJob = lifecycleScope.launch(CoroutineContexts.mainNowContext) {
                        // Expand the phrases of the current text off the main thread for the preview
                        val expand = withContext(CoroutineContexts.defaultContext) {
                            ExprEvaluator.INSTANCE.expand(snapshot)
                        }
                        previewTv.text = expand
                    }
                }
            })
        }
        editText.apply {
            // Caps input at max characters, which matches counterMaxLength on the parent layout.
            filters = arrayOf(InputFilter.LengthFilter(max))
            isSingleLine = intent.getBooleanExtra("sl", true)
            // The starting text is applied only on first creation, so text restored after
            // recreation is not replaced by the intent's text.
            if (savedInstanceState == null) {
                setText(intent.getStringExtra("txt"))
            }
        }

        val listView = requireView<RecyclerView>(R.id.list).apply {
            setHasFixedSize(true)
        }
        val layoutManager = blLinearLayoutManager(RecyclerView.VERTICAL)
        listView.apply {
            setLayoutManager(layoutManager)
            val decor = SectionedAdapter.DividerDecoration(this@EditTextWithPhraseWnd, layoutManager.orientation)
            decor.skipFooter = true
            addItemDecoration(decor)
        }

        // The adapter is built on the default context because its constructor expands every
        // keyword. It is attached back on the main thread.
        lifecycleScope.launch(CoroutineContexts.mainNowContext) {
            val adapter = withContext(CoroutineContexts.defaultContext) {
                PhraseListAdapter(this@EditTextWithPhraseWnd, TargetCallback(10, this@EditTextWithPhraseWnd))
            }
            listView.adapter = adapter
        }
    }

    override fun onDestroy() {
        // The listener is removed so the dispatcher stops calling back into this activity once it
        // is destroyed.
        ActivityDispatcher.getInstance().removeListener(this)
        super.onDestroy()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        // The delayed dispatch is posted only on the first resume, so later resumes do not post it
        // again.
        if (GetResumeFragmentsCalledCount() == 1) {
            ActivityDispatcher.postWithDelay(this)
        }
    }

    override fun onClosed() {

    }

    /**
     * The ad is shown only once the state reports it preloaded.
     */
    override fun onStateChanged(preloaded: Boolean) {
        // The callback does nothing when preloaded is false.
        if (preloaded) {
            ActivityDispatcher.getInstance().showIfAllowed(this)
        }
    }

    companion object {

        const val INITIAL_INDEX = 0

        @JvmStatic
        fun start(from: Activity, title: String?, defaultText: String?, code: String?) {
            val intent = Intent(from, EditTextWithPhraseWnd::class.java)
            intent.putExtra("tit", title)
            intent.putExtra("txt", defaultText)
            // start() limits the text to 128 characters and allows multiple lines. The caller
            // matches the result by request code 1002.
            intent.putExtra("max", 128)
            intent.putExtra("sl", false)
            intent.putExtra("cd", code)
            from.startActivityForResult(intent, 1002)
        }
    }
}
