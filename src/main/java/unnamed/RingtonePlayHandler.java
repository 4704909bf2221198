/*
 * Plays the ringtone at the Uri given to accept through the shared SoundPlayer, replacing any
 * ringtone already held there.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class RingtonePlayHandler extends ValueRunnable {
	@Override
	public final void accept(Object value) {
		Uri uri = (Uri) value;
		if (uri != null) {
			SoundPlayer thiz = SoundPlayer.SoundPlayerHolder.instance;
			Ringtone r = thiz.ringtone;

			// The previous ringtone is stopped first. If stop throws, the field keeps it until the
			// assignment below.
			if (r != null) {
				try {
					r.stop();
					thiz.ringtone = null;
				} catch (Exception e) {
					BaseApp.reportException("stop ringtone playing", e);
				}
			}

			CoreApp app = (CoreApp) BaseApp.getInstance();

			try {
				Ringtone ret = RingtoneManager.getRingtone(app, uri);
				// Stored even when null, so StopRingtoneTask then finds nothing to stop.
				thiz.ringtone = ret;

				if (ret != null) {
					// Marks the sound as ringtone usage with sonification content before it plays.
					AudioAttributes aa =
							new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

					ret.setAudioAttributes(aa);
					ret.play();
				}
			} catch (Exception e) {
				BaseApp.reportException("play ringtone", e);
			}
		}
	}
}
