/*
 * Coroutine body run for a posted status-bar notification: it decides whether the notification
 * should be spoken and, if so, queues the speak task on the global worker. invoke builds a fresh
 * instance through create with the given completion and runs invokeSuspend at once. The body has
 * no suspension points, so it finishes in one pass. The listener service is held only weakly, and
 * the work stops at the first failing filter: the service is gone, the feature is off, the package
 * or keyword does not match, the ringer is not normal, or a call is active.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import android.media.AudioManager;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.ap.util.SimpleStatusBarNotification;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import kotlin.jvm.functions.Function2;

public final class NotyPostedCoroutine extends SuspendLambdaBase implements Function2 {
    public final WeakReference<NotyListenerSrvc> listenerRef;
    public final StatusBarNotification notification;

    public NotyPostedCoroutine(WeakReference<NotyListenerSrvc> listenerRef,
                        StatusBarNotification notification,
                        Continuation<? super NotyPostedCoroutine> continuation) {
        super(2, (Continuation)continuation);
        this.listenerRef = listenerRef;
        this.notification = notification;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((NotyPostedCoroutine)(Object)create(p1, (Continuation)p2))
                .invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows the failure if $result carries one, before any filter runs.
        ResultUtils.throwIfError($result);
        NotyListenerSrvc svc = listenerRef.get();
        // The weak reference lets the service be collected; once it is gone nothing can speak, so
        // the coroutine ends quietly.
        if (svc == null) {
            return UnitValue.INSTANCE;
        }
        // The "sn" switch defaults to off, so nothing is spoken until it is set.
        if (!VoiceReminderPrefs.getPrefs().getBoolean("sn", false)) {
            return UnitValue.INSTANCE;
        }

        // When "apns" is false, only packages in the "ans" list pass, and an empty or missing list
        // blocks everything; for example, with the list [a.b], a notification from c.d returns
        // early.
        if (!VoiceReminderPrefs.getPrefs().getBoolean("apns", true)) {
            ArrayList list = (ArrayList) VoiceReminderPrefs.getPrefs().getStringList("ans", new ArrayList<>());
            if (list == null || list.size() == 0) {
                return UnitValue.INSTANCE;
            }
            String pkg = notification.getPackageName();
            if (pkg == null || !list.contains(pkg)) {
                return UnitValue.INSTANCE;
            }
        }

        // When "akws" is false, the keyword list must be non-empty, and the notification must
        // match the alternation pattern built from it.
        if (!VoiceReminderPrefs.getPrefs().getBoolean("akws", true)) {
            ArrayList list = VoiceReminderPrefs.getKeywords();
            if (list == null || list.size() == 0) {
                return UnitValue.INSTANCE;
            }
            if (!AppUtils.matchesNotification(notification, DeviceUtils2.buildAlternationPattern(list))) {
                return UnitValue.INSTANCE;
            }
        }

        // Only the normal ringer mode lets speech through; silent and vibrate both return here.
        if (RingerModeAction.getCurrentRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return UnitValue.INSTANCE;
        }

        // Off-hook means a call is in progress, so speech is skipped; the idle and ringing states
        // pass.
        if (CallStateCondition.getCurrentCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            return UnitValue.INSTANCE;
        }
        NotyListenerSrvc.NotificationEvents events = svc.notificationEvents;

        // The speak task comes from the service's notification events, and the notification is
        // wrapped in a SimpleStatusBarNotification and posted with zero delay.
        GlobalWorker.INSTANCE.postDelayedWithToken(events.speakNotificationTask,
                new SimpleStatusBarNotification(this.notification), 0L);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each call returns a new instance that shares this reference and notification but is
        // bound to the new completion.
        return (Continuation<UnitValue>)(Continuation)new NotyPostedCoroutine(this.listenerRef,
                this.notification, (Continuation<? super NotyPostedCoroutine>)completion);
    }
}
