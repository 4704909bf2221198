package unnamed;

import android.content.Context;

public final class StatusReporter extends TaskRunner.SimpleTaskListener {
    public StatusReporter(Context context) {
    }

    @Override
    public final void onStart() {
        // Opens the shared store on the main thread at start, by one read.
        RemoteConfigHolder.AnalyticsInstance.instance.getStore("1").getLong("t");
    }
}
