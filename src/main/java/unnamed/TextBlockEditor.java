/*
 * List item that edits a block of text. A click passes the text, the special flag and the length
 * limit ("cnt", "spe", "mc") to TextBlockDlg. OK in the dialog posts the edited text back under
 * "cnt" with the item's tag, and onRestoreState reads "cnt" into the item. When the flag is set,
 * the dialog has an extra button that opens the phrase editor for result 1002. The editor's
 * returned text replaces the dialog's field.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.variable.EditTextWithPhraseWnd;
import com.lorsaza.gphone.aprofile.R;
import com.google.android.material.textfield.TextInputLayout;

public final class TextBlockEditor extends LifecycleGroupView implements
        ListItemHolder.OnItemClickListener, DefaultLifecycleObserver {

    public String text;
    public boolean isSpecial;
    public int maxLength = 1024;

    public TextBlockEditor(FragmentActivity context, LifecycleOwner lifecycleOwner, ViewGroup binding) {
        super(context, lifecycleOwner, binding);
        // Calls the superclass directly because this class's own setClickListener ignores every
        // call.
        super.setClickListener(this);
    }

    @Override
    public final void onStart(LifecycleOwner owner) {

    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {

    }

    @Override
    public final void onStop(LifecycleOwner owner) {

    }

    @Override
    public final void onPause(LifecycleOwner owner) {

    }

    @Override
    public final void onCreate(LifecycleOwner owner) {

    }

    @Override
    public final void onResume(LifecycleOwner owner) {

    }

    @Override
    public final void setTitle(String title) {
        // An unchanged title returns early, so recordOnce runs only on a real change.
        if (TextFormatter.equalsNullable(title, getTitleText().toString()))
            return;
        super.setTitle(title);
        // recordOnce gets the title after super.setTitle has stored it.
        recordOnce(getTitleText().toString());
    }

    public final void setTextInternal(String content) {
        // content must not be null; onRestoreState maps a missing value to "".
        text = content.trim();
        // The trimmed text is kept in full; only the summary has tabs and line breaks turned into
        // spaces and is passed to ellipsize with 48.
        final String text1 = TextFormatter.ellipsize(48, text.replaceAll("[\\t\\n\\r]", " "));
        setSummary(text1);
    }

    @Override
    public final void onRestoreState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            final String content = savedInstanceState.getString("cnt");
            setTextInternal(null == content ? "" : content);
        }
    }

    @Override
    public final void onItemClick2(ListItemHolder holder) {
        // Nothing opens unless the context is an AppBaseWnd.
        if (!(context instanceof AppBaseWnd))
            return;
        final Bundle bundle0 = new Bundle();
        bundle0.putString("cnt", text);
        bundle0.putBoolean("spe", isSpecial);
        bundle0.putInt("mc", maxLength);
        // The keys in this bundle match those read back in onCreateDialog.
        ConfirmDialog.ShowHelper.show((AppBaseWnd) context, this, this.getTitleText(), "sd$hvd", new TextBlockDlg(), bundle0);
    }

    @Override
    public final void setClickListener(ListItemHolder.OnItemClickListener listener) {
        // ignored: the click listener is always this item
    }

    public final static class TextBlockDlg extends ConfirmDialog implements DialogInterface.OnClickListener, View.OnClickListener {

        /**
         * Read from the arguments in onCreateDialog; sent as the phrase editor's "max" extra.
         */
        public int maxLength;

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            Bundle bundle = new Bundle();
            // Posts the field's text untrimmed; the item trims it when it restores from the
            // bundle.
            bundle.putString("cnt", editText.getText().toString());
            ListItemHolder.postEvent(tag, bundle);
        }

        /**
         * Clicks on leftButton (the neutral button) open the phrase editor with the title, current text, limit and
         * tag; the result returns to onActivityResult under 1002.
         */
        @Override
        public final void onClick(View v) {
            String text = title.toString();
            String content = editText.getText().toString();
            int max = maxLength;
            String tag0 = tag;
            Context activity0 = getActivity();
            Intent intent0 = new Intent(activity0, EditTextWithPhraseWnd.class);
            Intent intent = intent0
                    .putExtra("tit", text)
                    .putExtra("txt", content)
                    .putExtra("max", max)
                    .putExtra("sl", false)
                    .putExtra("cd", tag0);
            // The request code 1002 is the one onActivityResult matches.
            startActivityForResult(intent, 1002, null);
        }

        @Override
        public final void setupViews() {
            if (null != leftButton)
                leftButton.setOnClickListener(this);
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case 1002:
                    // -1 is the platform's RESULT_OK; any other result leaves the field unchanged,
                    // and a null "txt" extra clears it.
                    if (resultCode == -1) {
                        if ((null != data)) {
                            final String txt = data.getStringExtra("txt");
                            editText.setText(null == txt ? "" : txt);
                        }
                    }
                    break;
                default:
                    // Other request codes go to the superclass.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseBundle baseBundle = getRequiredArgs();
            String text = baseBundle.getString("cnt");
            boolean isSpecial = baseBundle.getBoolean("spe");
            // Falls back to 1024 when "mc" is absent, the same as the item's default.
            maxLength = baseBundle.getInt("mc", 1024);

            Context context1 = getHostContext();
            final View inflate = LayoutInflater.from(context1).inflate(R.layout.field_edit_text_block_dlg, null, false);
            TextInputLayout til = ViewFinder.findView(inflate, R.id.edit_parent);
            til.setCounterMaxLength(maxLength);
            editText = ViewFinder.findView(inflate, R.id.edit);
            editText.setHint(title);
            // setText runs after the filter is set, so it applies to the initial text too: a limit
            // of 10 and a stored 15-character text leave the first 10.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            editText.setText(text);
            AlertDialog.Builder builder = new AlertDialog.Builder(context1);
            builder.setTitle(title);
            builder.setView(inflate);
            builder.setPositiveButton(android.R.string.ok, this);
            builder.setNegativeButton(android.R.string.cancel, null);
            if (isSpecial)
                builder.setNeutralButton(R.string.phrase_editor_btn, null);
            return builder.create();
        }

        public static final int DEFAULT_KEY = 0;
        /**
         * Created in onCreateDialog; both onClick handlers need it to exist first.
         */
        public EditText editText;
    }
}
