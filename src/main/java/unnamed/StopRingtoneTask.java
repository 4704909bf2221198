/*
 * Scheduled task that stops the shared player's ringtone and clears it. A failed stop is reported
 * and leaves the field set.
 */
package unnamed;

import android.media.Ringtone;

public final class StopRingtoneTask extends ScheduledTask {
	@Override
	public final void run() {
		SoundPlayer thiz = SoundPlayer.SoundPlayerHolder.instance;
		Ringtone r = thiz.ringtone;
		if (r != null) {
			try {
				r.stop();
				thiz.ringtone = null;
			} catch (Exception e) {
				BaseApp.reportException("stop ringtone playing", e);
			}
		}
	}
}
