package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.TimeZone;

/**
 * Registered by BaseApp for ACTION_TIMEZONE_CHANGED. Drops the cached default zone, so the next
 * TimeZone.getDefault() (which LogWriter compares before stamping a line) reads the new system
 * zone, and notes the change in the run log.
 */
public final class TimeZoneReceiver extends BroadcastReceiver {
    public final BaseApp app;

    public TimeZoneReceiver(BaseApp app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TimeZone.setDefault(null);
        RunLogHelper.logEvent(app, StringUtils.concat("time zone changed: ", TimeZone.getDefault().getID()));
    }
}
