package unnamed;

import android.content.DialogInterface;

import com.lorsaza.gphone.ap.wnd.PrefWnd;

import java.util.Locale;

/**
 * Language picker of the settings: items and tags are matched to the dialog's titles by index;
 * an empty tag follows the system language.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final ChoiceDialogPref owner;
    public final PrefWnd pref;
    public final Locale[] items;
    public final String[] tags;

    public ChoiceClickListener(ChoiceDialogPref owner, PrefWnd pref, Locale[] items, String[] tags) {
        this.owner = owner;
        this.pref = pref;
        this.items = items;
        this.tags = tags;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The saved tag is stored first: changeLanguage reads it back to set userLocale.
        owner.setLocaleOverride(pref, tags[which]);
        if (owner.changeLanguage(pref, tags[which])) {
            owner.resetLocale(pref);
        }
    }
}
