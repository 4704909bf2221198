/*
 * Edits the message of a toast action in a dialog with a single text box. OK saves the text into
 * the action, marks the profile as modified and refreshes the summary. The neutral button passes
 * the current text, the title and the action's phrase options to the phrase editor window. The
 * message box is kept in a field so that both button callbacks can read it.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lorsaza.gphone.ap.field.BaseField;
import com.lorsaza.gphone.ap.variable.EditTextWithPhraseWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.BaseActivity;
import unnamed.ToastAction;
import unnamed.ViewFinder;

public final class ToastOneShotActionField extends BaseClickActionField {

    /**
     * Reassigned each time the dialog opens, and read by the OK and phrase-editor callbacks.
     */
    private EditText messageEdit;

    public ToastOneShotActionField(Context context, View contentView) {
        super(context, contentView);
    }

    @Override
    public void onFieldClick(BaseField field) {
        if (!isTargetWndReady()) {
            return;
        }
        if (!checkPermission()) {
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dlgBodyView = inflater.inflate(R.layout.config_toast_action_dlg, null, false);
        messageEdit = ViewFinder.findView(dlgBodyView, R.id.edit);
        // Starts from the saved message, so Cancel leaves the action unchanged.
        messageEdit.setText(((ToastAction) action).message);

        new AlertDialog.Builder(context)
            .setTitle(getTitle())
            .setView(dlgBodyView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null == profileRef || null == action) {
                        return;
                    }
                    if (!isTargetWndReady()) {
                        return;
                    }

                    ((ToastAction) action).setMessage(messageEdit.getText().toString());
                    // setMessage runs before this, so the summary below reflects the new text.
                    profileRef.modified = true;

                    setSummary(action.getDescription());
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .setNeutralButton(R.string.phrase_editor_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The phrase editor gets the edit box's unsaved text. This callback writes
                    // nothing back to the action.
                    if (null == profileRef || null == action) {
                        return;
                    }
                    EditTextWithPhraseWnd.start(((BaseActivity) context), getTitle().toString(),
                            messageEdit.getText().toString(), ((ToastAction) action).getPhraseOptions());
                }
            })
            .show();
    }
}
