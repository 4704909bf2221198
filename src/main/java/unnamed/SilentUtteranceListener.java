/*
 * Text-to-speech progress listener that ignores start, done and error events.
 */
package unnamed;

import android.speech.tts.UtteranceProgressListener;

public final class SilentUtteranceListener extends UtteranceProgressListener {
	@Override
	public void onDone(String utteranceId) {
	}

	@Override
	public void onError(String utteranceId) {
	}

	@Override
	public void onStart(String utteranceId) {
	}
}
