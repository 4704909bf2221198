/*
 * Shows a single-choice alert dialog over a preference window with one row per title and the
 * checked row preselected; a ChoiceClickListener built from this object, the window, the locales
 * and titles2 handles each pick, and Cancel only closes the dialog.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.ap.wnd.PrefWnd;

import java.util.Locale;

public abstract class ChoiceDialogPref extends AppLocale {

    public final void showChoiceDialog(PrefWnd pref, String title, String[] titles, int checked,
                                       Locale[] items, String[] titles2) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(pref);
        builder.setTitle(title);
        builder.setSingleChoiceItems(titles, checked, new ChoiceClickListener(this, pref, items, titles2));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

}
