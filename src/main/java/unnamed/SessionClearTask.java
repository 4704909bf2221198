/*
 * Task listener that, on start, gets the "_base_sess" store of kind "jpref" from CacheRegistry,
 * clears it through a new Editor and applies the change.
 */
package unnamed;

import android.content.Context;

public final class SessionClearTask extends TaskRunner.SimpleTaskListener {

    public final Context context;

    public SessionClearTask(final Context context) {
        this.context = context;
    }

    @Override
    public final void onStart() {
        final JsonPrefs registry = CacheRegistry.getOrCreate(this.context, "jpref",
                "_base_sess");
        final JsonPrefs.Editor editor = registry.new Editor();
        editor.clear();
        editor.apply();
    }

}
