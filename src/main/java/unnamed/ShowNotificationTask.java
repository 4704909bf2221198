/*
 * Shows the delayed notification that postOrShow queued as an id and Notification Pair token,
 * ignoring a null token.
 */
package unnamed;

import android.app.Notification;
import android.util.Pair;

public final class ShowNotificationTask extends TypedHolderBase {
    @Override
    public void accept(Object state) {
        Pair<Integer, Notification> data = (Pair<Integer, Notification>) state;
        if (data != null) {
            NotificationHelper2.showNotification(data.first, data.second, true);
        }
    }
}
