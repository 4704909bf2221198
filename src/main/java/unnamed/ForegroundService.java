/*
 * Base service that enters foreground mode with a preset notification on create, and on destroy
 * leaves foreground mode and cancels that notification. It picks its restart policy from two
 * flags. A RuleContext helper holds the service and the notification manager, and onDestroy casts
 * both back from it. Foreground mode starts only if notification and notificationId are set before
 * onCreate runs.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import androidx.lifecycle.LifecycleService;

public abstract class ForegroundService extends LifecycleService {
    public final RuleContext foregroundHelper = new RuleContext(1);
    public Notification notification;
    public int notificationId;
    public boolean restartOnKill;
    public boolean sticky;

    public ForegroundService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayUtils.init(this);
        // These two helper fields must be set here, because onDestroy reads both back through
        // casts.
        this.foregroundHelper.service = this;
        this.foregroundHelper.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (this.notification != null) {
            try {
                ((Service) this.foregroundHelper.service).startForeground(this.notificationId, this.notification);
            } catch (Exception unused) {
                // A failure to go foreground is logged, not rethrown, so creation continues.
                RunLogHelper.logEvent((Service) this.foregroundHelper.service, "failed to start fg mode for " + ((Service) this.foregroundHelper.service).getClass().getName());
            }
        }
    }

    @Override
    public void onDestroy() {
        if (this.notification != null) {
            int i = this.notificationId;
            try {
                ((Service) this.foregroundHelper.service).stopForeground(true);
            } catch (Exception unused) {
                RunLogHelper.logEvent((Service) this.foregroundHelper.service, "failed to stop fg mode for " + ((Service) this.foregroundHelper.service).getClass().getName());
            }
            // This cancels the same id even if stopForeground threw, and any error from cancel is
            // ignored.
            try {
                ((NotificationManager) this.foregroundHelper.notificationManager).cancel(i);
            } catch (Exception unused2) {
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int startId) {
        super.onStartCommand(intent, i, startId);
        // The values are Service constants: 3 is START_REDELIVER_INTENT, 1 is START_STICKY and 2
        // is START_NOT_STICKY. restartOnKill takes priority over sticky.
        return this.restartOnKill ? 3 : this.sticky ? 1 : 2;
    }
}
