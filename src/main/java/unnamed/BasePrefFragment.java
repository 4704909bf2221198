package unnamed;

import android.os.Bundle;

import com.lorsaza.gphone.aprofile.R;

/**
 * Preference fragment of the settings window. It keeps the root key it was created with and lets
 * subclasses build their tree in onCreatePreferences(Bundle), where addPrefResource inflates the
 * app's settings.
 */
public abstract class BasePrefFragment extends BasePreferenceFragment2 {
    /** Key of the screen shown as the root; null shows the whole tree. */
    public String rootKey;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.rootKey = rootKey;
        onCreatePreferences(savedInstanceState);
    }

    public void onCreatePreferences(Bundle savedInstanceState) {
    }

    /** Inflates the settings tree into the fragment's screen. */
    public final void addPrefResource() {
        addPreferencesFromResource(R.xml.preferences);
    }
}
