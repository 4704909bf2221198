/*
 * Responds to content changes by reading the global zen_mode setting, logging its mapped value,
 * and rescheduling the owner's pending ringer-mode task; selfChange and uri are ignored.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;

import androidx.annotation.MainThread;

public final class ZenModeObserver extends MainThreadContentObserver {
    public final RingerModeMonitor owner;

    public ZenModeObserver(RingerModeMonitor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        Context app = BaseApp.getInstance();

        int zenMode;
        try {
            // A missing setting and a read error both give 0 before mapping through
            // DoNotDisturbUtil.mapInterruptionFilter.
            zenMode = Settings.Global.getInt(app.getContentResolver(), "zen_mode", 0);
        } catch (Exception e1) {
            zenMode = 0;
        }

        zenMode = DoNotDisturbUtil.mapInterruptionFilter(zenMode);

        AppLog.logInfo((CoreApp) BaseApp.getInstance(),
            "zen mode chg to " + RingerModeAction.ringerModeToString(zenMode));

        // reschedule the pending update so rapid changes are coalesced
        RingerModeMonitor.ModeState updater = owner.modeState;
        MainThreadHandler handler = ToggleState.DISABLED;
        RingerModeObserver task = updater.fence;
        // Removing before posting keeps a single pending copy, so changes 100 ms apart run the
        // task once, 400 ms after the last.
        handler.removeCallbacks(task);
        handler.postDelayed(task, 400L);
    }
}
