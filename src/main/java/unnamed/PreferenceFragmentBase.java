/*
 * Preference screen that loads the XML that FragmentHelper picks for the host activity; onCreate
 * does not call super.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;

public final class PreferenceFragmentBase extends BasePreferenceFragment {
    public static final int DEFAULT_VALUE = 0;

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        addPreferencesFromResource(FragmentHelper.resolveXml(getActivity()), savedInstanceState);
    }
}
