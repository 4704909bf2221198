/*
 * Caches the headset plug state from the headset-plug broadcast in static fields, and turns stream
 * numbers into localized titles; isHeadsetMicPresent refreshes the cache before it reads it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

public final class HeadsetHelper {
    public static int headsetState;
    public static int headsetMic;
    public static long lastHeadsetCheck;

    public static boolean isHeadsetMicPresent(Context ctx) {
        refreshHeadsetState(ctx);
        return headsetMic == 1;
    }

    public static void refreshHeadsetState(Context ctx) {
        // A nonzero timestamp means a read already succeeded, so every later call keeps the first
        // values, even after the headset is unplugged.
        if (lastHeadsetCheck != 0L) {
            return;
        }

        try {
            IntentFilter iff = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            // A null receiver is passed, so only the returned Intent is read; a null Intent or any
            // exception leaves the timestamp at 0, and the next call tries again.
            final Intent receiverIntent = SafeComponentCalls.registerReceiver(ctx.getApplicationContext(), null, iff);
            if (receiverIntent != null) {
                int state = receiverIntent.getIntExtra("state", 0);
                // Missing extras default to 0, which isHeadsetMicPresent treats as no microphone.
                int mic = receiverIntent.getIntExtra("microphone", 0);
                receiverIntent.getStringExtra("name");
                lastHeadsetCheck = System.currentTimeMillis();
                headsetState = state;
                headsetMic = mic;
            }
        } catch (Exception ex) {
        }
    }

    public static String getStreamTitle(int stm) {
        final Context ctx = (CoreApp) BaseApp.getInstance();
        // Streams 0 to 5 each have a title; any other number, such as 7, gives the unknown title
        // followed by "(7)".
        switch (stm) {
            case 0:
                return ctx.getString(R.string.fld_phone_call_title);
            case 1:
                return ctx.getString(R.string.fld_system_title);
            case 2:
                return ctx.getString(R.string.fld_phone_ring_title);
            case 3:
                return ctx.getString(R.string.fld_media_title);
            case 4:
                return ctx.getString(R.string.fld_alarm_title);
            case 5:
                return ctx.getString(R.string.fld_notification_title);
            default:
                return ctx.getString(R.string.unknown) + "(" + stm + ")";
        }
    }
}
