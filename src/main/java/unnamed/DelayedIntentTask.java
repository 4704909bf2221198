/*
 * Scheduled task that starts the captured intent as a foreground service through
 * SafeComponentCalls when run, passing the fallback handler captured at construction.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class DelayedIntentTask extends ScheduledTask {

	public final SafeComponentCalls.FallbackHandler callback;
	public final Intent intent;
	public final Context context;

	public DelayedIntentTask(Context context, Intent svc, SafeComponentCalls.FallbackHandler cb) {
		super();
		this.context = context;
		this.intent = svc;
		this.callback = cb;
	}

	@Override
	public void run() {
		SafeComponentCalls.startForegroundService(context, intent, callback);
	}
}
