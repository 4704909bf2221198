package unnamed;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

/**
 * Reads the text extras of a posted notification.
 */
public final class NotificationExtras {

    /** The extra as a string, or null when the notification, its extras or the key are missing. */
    public static String getExtraString(StatusBarNotification sbn, String key) {
        final Notification notification = sbn.getNotification();
        if (null != notification && null != notification.extras) {
            final CharSequence text = notification.extras.getCharSequence(key);
            if (null != text) {
                return text.toString();
            }
        }
        return null;
    }
}
