package unnamed;

import android.content.Context;

public final class StatusReporter extends TaskRunner.SimpleTaskListener {
    public StatusReporter(Context context) {
    }

    @Override
    public final void onStart() {
        Tracking.RemoteConfigHolder.analytics.getTracker("1").send("t");
    }
}
