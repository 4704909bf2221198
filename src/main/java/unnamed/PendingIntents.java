/*
 * Builds an activity PendingIntent with the fixed request code 0, so intents equal under
 * Intent.filterEquals share one PendingIntent.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class PendingIntents {
    // flags: FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
    public static final PendingIntent forActivity(Context context, Intent intent) {
        return PendingIntent.getActivity(context, 0, intent, 201326592);
    }
}
