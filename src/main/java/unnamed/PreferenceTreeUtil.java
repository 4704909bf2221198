/*
 * Walks a preference hierarchy depth-first in child order, calling the action on each preference
 * before its children. Direct children of the starting group get level 0, and each nesting adds
 * one.
 */
package unnamed;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

public final class PreferenceTreeUtil {
    public static final PreferenceTreeUtil INSTANCE = new PreferenceTreeUtil();
    /**
     * The intent extra name is this class's name plus ".psk"; PreferenceKeyAssigner stores a
     * screen key under it.
     */
    public static final String EXTRA_PREF_KEY = PreferenceTreeUtil.class.getName() + ".psk";

    // Visits every preference of the group, descending into nested groups but not into screens.
    public static final void applyRecursive(PreferenceKeyAssigner action, PreferenceGroup preferenceGroup, int level) {
        int size = preferenceGroup.getPreferenceCount();
        int i = 0;
        while (i < size) {
            Preference preference = preferenceGroup.getPreference(i);
            action.invoke(preference, i, level);
            if ((preference instanceof PreferenceGroup) && !(preference instanceof PreferenceScreen)) {
                applyRecursive(action, (PreferenceGroup) preference, level + 1);
            }
            i++;
        }
    }
}
