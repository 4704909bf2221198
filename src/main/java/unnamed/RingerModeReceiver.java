/*
 * Reacts to ringer-mode and interruption-filter broadcasts by logging the new state and restarting
 * a delayed refresh. Both branches take the monitor's fence task, remove it from the main-thread
 * scheduler and post it again 400 ms later, so a burst of broadcasts produces one refresh 400 ms
 * after the last. Null arguments and other actions are ignored.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class RingerModeReceiver extends BroadcastReceiver {

    public final RingerModeMonitor controller;

    public RingerModeReceiver(final RingerModeMonitor controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        final String action = intent.getAction();
        final int mode;
        if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
            // The value is -1 when the extra is missing; it only feeds the log text.
            mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
            AppLog.logInfo((CoreApp)BaseApp.getInstance(),
                    "ringer mode chg to " + RingerModeAction.ringerModeToString(mode));
            // reschedule the refresh
            final RingerModeMonitor.ModeState refresher = controller.modeState;
            final MainThreadHandler scheduler = ToggleState.DISABLED;
            final RingerModeObserver task = refresher.fence;
            scheduler.removeCallbacks(task);
            scheduler.postDelayed(task, 400L);
        } else if (NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED.equals(action)) {
            mode = DoNotDisturbUtil.getInterruptionFilter();
            // map the filter to a mode value for the log
            int rm;
            // The mapped value only changes the logged text; the refresh is rescheduled the same
            // way for every filter value.
            switch (mode) {
                case 1:
                    rm = AudioManager.RINGER_MODE_NORMAL;
                    break;
                case 2:
                    rm = 3;
                    break;
                case 3:
                    rm = AudioManager.RINGER_MODE_SILENT;
                    break;
                case 4:
                    rm = 4;
                    break;
                case 5:
                    // For this filter, the logged mode is vibrate or silent, depending on the
                    // vibrate-in-silent check.
                    rm = SilentVibrateCheck.isVibrateInSilent((CoreApp)BaseApp.getInstance()) ?
                            AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT;
                    break;
                default:
                    rm = -mode; // unexpected filter, reported as a negative value
                    break;
            }
            AppLog.logInfo((CoreApp)BaseApp.getInstance(),
                    "do not disturb chg to " + RingerModeAction.ringerModeToString(rm));
            // reschedule the refresh
            final RingerModeMonitor.ModeState refresher = controller.modeState;
            final MainThreadHandler scheduler = ToggleState.DISABLED;
            final RingerModeObserver task = refresher.fence;
            scheduler.removeCallbacks(task);
            scheduler.postDelayed(task, 400L);
        }
    }
}
