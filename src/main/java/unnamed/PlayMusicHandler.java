/*
 * Plays the path given to accept on the shared SoundPlayer; a null value does nothing, and any
 * failure is reported.
 */
package unnamed;

public final class PlayMusicHandler extends ValueRunnable {
	@Override
	public final void accept(Object value) {
		String path = (String) value;
		if (path != null) {
			try {
				SoundPlayer thiz = SoundPlayer.SoundPlayerHolder.instance;
				SoundPlayer.playMusic(thiz, path);
			} catch (Exception e) {
				BaseApp.reportException("play music: " + path, e);
			}
		}
	}
}
