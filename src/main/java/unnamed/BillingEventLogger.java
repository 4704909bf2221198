/*
 * Forwards billing events to a datatransport Transport, converting each into an Event before
 * sending. While loggingDisabled is set, events are dropped without being sent.
 */
package unnamed;

import android.util.Log;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzhl;

public final class BillingEventLogger {

    public Transport transport;
    public boolean loggingDisabled;

    public final void logEvent(zzhl event) {
        if (loggingDisabled) {
            int ignored = zzb.蘠;
            Log.isLoggable("BillingLogger", 5);
            return;
        }
        // Any Throwable from converting or sending is caught, so a failed send never reaches the
        // caller.
        try {
            transport.send(Event.纇(event));
        } catch (Throwable t) {
            int ignored = zzb.蘠;
            Log.isLoggable("BillingLogger", 5);
        }
    }
}
