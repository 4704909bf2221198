package unnamed;

import org.json.JSONObject;

/**
 * Started by the JsonPrefs constructor: reads the file once and publishes the result, an empty
 * object when there is no readable file, so that awaitLoaded returns.
 */
public final class JsonPrefsLoader extends TaskRunner.SimpleTaskListener {
    public final JsonPrefs prefs;

    public JsonPrefsLoader(JsonPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onStart() {
        JSONObject loaded = prefs.load();
        synchronized (prefs.lock) {
            prefs.json = (loaded != null) ? loaded : new JSONObject();
        }
        synchronized (prefs.loadLock) {
            prefs.loadLock.notifyAll();
        }
    }
}
