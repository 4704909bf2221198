/*
 * Process-wide sound player: the holder class creates one instance on first use, and the Handlers
 * object groups the play and stop actions that run against it. Music goes through one reused
 * MediaPlayer, and ringtones through the ringtone field.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.io.IOException;

public final class SoundPlayer {
	public static final class SoundPlayerHolder {
		public static final SoundPlayer instance = new SoundPlayer();
	}

	public static final class Handlers {
		public final RingtonePlayHandler ringtonePlay = new RingtonePlayHandler();
		public final StopRingtoneTask ringtoneStop = new StopRingtoneTask();
		public final PlayMusicHandler musicPlay = new PlayMusicHandler();
		public final StopMusicTask musicStop = new StopMusicTask();
	}

	final public Handlers handlers = new Handlers();
	public MediaPlayer mediaPlayer;
	public Ringtone ringtone;

	public static void playMusic(SoundPlayer thiz, String path) throws IOException {
		thiz.stopMusic();
		CoreApp app = (CoreApp) BaseApp.getInstance();

		if (thiz.mediaPlayer == null) {
			thiz.mediaPlayer = new MediaPlayer();
		}

		MediaPlayer player = thiz.mediaPlayer;
		// stopMusic resets only a player that is playing, so a finished or paused player is reset
		// here before a new source is set.
		player.reset();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setDataSource(app, Uri.parse(path));
		// prepare is synchronous and blocks the calling thread until the source is ready.
		player.prepare();
		player.start();
	}

	public final void stopMusic() {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
			} catch (Exception e) {
				BaseApp.reportException("stop music playing", e);
			}
		}
	}
}
