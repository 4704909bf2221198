/*
 * Receives the result of an activity launched by ProxyBillingActivityV2, reports a response code
 * and the result intent's extras to one of that activity's two ResultReceivers, and then finishes
 * the activity. callbackId picks the receiver: 0 uses ء and any other value uses 黂; both branches
 * are otherwise identical.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.internal.play_billing.zzb;

public final class ProxyResultCallback implements ActivityResultCallback {
    public final int callbackId;
    public final ProxyBillingActivityV2 activity;

    public ProxyResultCallback(ProxyBillingActivityV2 proxyBillingActivityV2, int i) {
        callbackId = i;
        activity = proxyBillingActivityV2;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int id = callbackId;
        Bundle extras = null;
        ProxyBillingActivityV2 proxyBillingActivityV2 = activity;
        switch (id) {
            case 0: {
                ActivityResult activityResult = (ActivityResult) obj;
                Intent data = activityResult.觺;
                // The response code is the 蘠 field of what zzb.ڪ returns for the result intent.
                int responseCode = zzb.ڪ(data, "ProxyBillingActivityV2").蘠;
                ResultReceiver resultReceiver = proxyBillingActivityV2.ء;
                if (resultReceiver != null) {
                    // A null intent sends null extras; a null receiver skips the send, but the
                    // activity still finishes.
                    resultReceiver.send(responseCode, data != null ? data.getExtras() : extras);
                }
                if (activityResult.欑 != -1 || responseCode != 0) {
                    Log.isLoggable("ProxyBillingActivityV2", 5);
                }
                proxyBillingActivityV2.finish();
                return;
            }
            default: {
                ActivityResult activityResult = (ActivityResult) obj;
                Intent data = activityResult.觺;
                int responseCode = zzb.ڪ(data, "ProxyBillingActivityV2").蘠;
                // Same flow as case 0, with 黂 as the receiver.
                ResultReceiver resultReceiver = proxyBillingActivityV2.黂;
                if (resultReceiver != null) {
                    resultReceiver.send(responseCode, data != null ? data.getExtras() : extras);
                }
                if (activityResult.欑 != -1 || responseCode != 0) {
                    Log.isLoggable("ProxyBillingActivityV2", 5);
                }
                proxyBillingActivityV2.finish();
                return;
            }
        }
    }
}
