/*
 * Shows a titled message dialog from an activity, a fragment or a plain context. Each path hands a
 * fresh instance to MessageDialogFragment2.showFor and casts the result back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.aprofile.R;

public class DialogHostFragment extends VibrateDialog {
    public static DialogHostFragment show(final FragmentActivity activity, final String title, final String message) {
        return (DialogHostFragment) MessageDialogFragment2.showFor(activity, title, message, new DialogHostFragment());
    }

    /**
     * Does nothing when the context is not a FragmentActivity, so callers that only hold a Context
     * can call it freely.
     */
    public static void showIfActivity(final Context context, final String title, final String message) {
        if (context instanceof FragmentActivity) {
            show((FragmentActivity) context, title, message);
        }
    }

    public static DialogHostFragment show(final Fragment fragment, final String title, final String message) {
        return (DialogHostFragment) MessageDialogFragment2.showFor(fragment, title, message, new DialogHostFragment());
    }

    @Override
    @SuppressLint({"MissingSuperCall"})
    public final void onCreate(final Bundle savedInstanceState) {
        // Sets up the dialog with the alert-dialog theme and the saved state, without calling the
        // superclass onCreate.
        this.initDialog(R.style.Theme_GAB_AlertDialog, savedInstanceState);
    }
}
