/*
 * IntentService base that sets up display utilities and a notification helper on creation and
 * refuses binding. initService runs from onCreate and calls super.onCreate itself, then fills in
 * notifier's service and notification manager. onStartCommand forwards to onStart and returns
 * START_NOT_STICKY, so the system does not recreate the service after killing it unless starts are
 * pending.
 */
package unnamed;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseIntentService extends IntentService {
    /**
     * Filled in by initService; its service and manager stay null until onCreate has run.
     */
    public final RuleContext notifier = new RuleContext(1);

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public BaseIntentService(String name) {
        super(name);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        initService();
    }

    public final void initService() {
        super.onCreate();
        DisplayUtils.init(this);
        notifier.service = this;
        notifier.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStart(intent, startId);
        return START_NOT_STICKY;
    }
}
