/*
 * Scheduled task that stops music on the shared SoundPlayer.
 */
package unnamed;

public final class StopMusicTask extends ScheduledTask{
	@Override
	public final void run() {
		SoundPlayer thiz = SoundPlayer.SoundPlayerHolder.instance;
		thiz.stopMusic();
	}
}
