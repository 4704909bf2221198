/*
 * Shows a dialog with one title field of up to 24 characters. When OK is pressed, it hands the
 * trimmed text back to the target fragment through onActivityResult, with RESULT_OK and the extra
 * "n".
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.aprofile.R;
import com.google.android.material.textfield.TextInputLayout;

public final class TitleEditDialog extends BaseDialogFragment3 {

    public static final int DEFAULT_KIND = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle icicle) {
        final FragmentActivity wnd = getActivity();
        final TextInputLayout etLayout = (TextInputLayout) LayoutInflater.from(wnd).inflate(R.layout.field_title_edit_text, null, false);
        etLayout.setHint(getString(R.string.fld_name_title));
        // The counter only displays the 24 limit; the LengthFilter below enforces it, so the two
        // values must change together.
        etLayout.setCounterMaxLength(24);
        {
            final int pd = DisplayUtils.dpToPxInt(16);
            etLayout.setPadding(pd, pd, pd, 0);
        }
        final EditText editText = ViewFinder.findView(etLayout, R.id.edit);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
        // The keyboard is requested both when the field attaches and, further down, through the
        // window's always-visible soft-input mode.
        ViewHelper.showKeyboardWhenAttached(editText, wnd);

        final AlertDialog.Builder dlgb = new AlertDialog.Builder(wnd);
        dlgb.setView(etLayout);
        dlgb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // With no target fragment set, OK just closes the dialog and the text is dropped.
                final Fragment fragment = getTargetFragment();
                if (fragment != null) {
                    final String title = editText.getText().toString().trim();
                    fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                            new Intent().putExtra("n", title));
                }
            }
        });
        // A null listener still dismisses the dialog and sends nothing back.
        dlgb.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = dlgb.create();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

}
