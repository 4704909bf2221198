/*
 * Speaks a text through the background speech service when the task starts, after ExprEvaluator
 * has expanded it; locale and queue mode pass through unchanged.
 */
package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgTtsSrvc;

import java.util.Locale;

public final class SpeakTask extends TaskRunner.SimpleTaskListener {
    public final String text;
    public final Locale locale;
    public final int queueMode;

    public SpeakTask(String text, Locale locale, int queueMode) {
        this.text = text;
        this.locale = locale;
        this.queueMode = queueMode;
    }

    @Override
    public void onStart() {
        // Expansion runs when the task starts, not when it is built.
        String msg = ExprEvaluator.INSTANCE.expand(text).toString();
        CoreApp app = (CoreApp) BaseApp.getInstance();

        BgTtsSrvc.speak(app, msg, locale, queueMode, false);
    }
}
