/*
 * Lets subclasses open their own fragment for a preference dialog. DIALOG_FRAGMENTS maps a
 * Preference class to the fragment class to open. onDisplayPreferenceDialog instantiates that
 * fragment and shows it under the standard dialog tag, and passes unmapped preferences to the
 * library behavior.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.HashMap;

public abstract class BasePreferenceFragment2 extends PreferenceFragmentCompat {
    private static final String DIALOG_FRAGMENT_TAG = "androidx.preference.PreferenceFragment.DIALOG";

    /**
     * A shared static registry that callers fill before dialogs open. The lookup uses
     * preference.getClass(), so an entry matches only that exact class and not its subclasses.
     */
    public static final HashMap<Class<? extends Preference>, Class<? extends Fragment>> DIALOG_FRAGMENTS = new HashMap<Class<? extends Preference>, Class<? extends Fragment>>();

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        boolean handled = false;
        final String tag = DIALOG_FRAGMENT_TAG;
        if (getChildFragmentManager().findFragmentByTag(tag) == null) {
            if (DIALOG_FRAGMENTS.containsKey(preference.getClass())) {
                try {
                    Class<? extends Fragment> cls = DIALOG_FRAGMENTS.get(preference.getClass());
                    // newInstance needs a public no-argument constructor. The new fragment learns
                    // which preference it serves only from the "key" argument and the target
                    // fragment set below.
                    final Fragment f = cls.newInstance();
                    final String key = preference.getKey();
                    Bundle args = new Bundle(1);
                    args.putString("key", key);
                    f.setArguments(args);
                    f.setTargetFragment(this, 0);

                    final FragmentManager fragmentManager = getChildFragmentManager();
                    if (f instanceof DialogFragment) {
                        ((DialogFragment) f).show(fragmentManager, tag);
                    } else {
                        final FragmentTransaction ft = fragmentManager.beginTransaction();
                        // Container id 0 adds the fragment without a view container, under the
                        // same tag the check above looks for.
                        ft.add(0, f, tag);
                        ft.commit();
                    }
                } catch (Exception e) {}
                handled = true;
            }
        }
        if (!handled) {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
