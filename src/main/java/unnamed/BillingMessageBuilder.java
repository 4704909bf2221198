/*
 * Static helpers build zzgh, zzgl and zzgy messages through their zzcz builders and look up zzgv
 * values by name in BillingHolder.billing. Each builder method calls 齯 on the builder before every
 * setter, passes the builder's 觺 field to that setter and finishes with ڪ. Any exception during
 * building makes the method return null instead of a message.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.internal.play_billing.zzal;
import com.google.android.gms.internal.play_billing.zzcz;
import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.internal.play_billing.zzgl;
import com.google.android.gms.internal.play_billing.zzgr;
import com.google.android.gms.internal.play_billing.zzgv;
import com.google.android.gms.internal.play_billing.zzgy;

import java.util.AbstractCollection;
import java.util.List;

public final class BillingMessageBuilder {
    public static final int DEFAULT_CODE = 0;

    /**
     * The inner zzgr builder receives the 蘠 and ڪ fields of productInfo plus productType and is
     * finished first. Its ڪ result is then nested into the zzgh, which also takes quantity.
     */
    public static zzgh createPurchaseRecord(int productType, int quantity, com.android.billingclient.api.BillingResult productInfo) {
        try {
            zzcz zzczVar = zzgh.鼲();
            zzcz resultBuilder = zzgr.譹();
            int responseCode = productInfo.蘠;
            resultBuilder.齯();
            zzgr.鸀((zzgr) resultBuilder.觺, responseCode);
            String debugMessage = productInfo.ڪ;
            resultBuilder.齯();
            zzgr.癭((zzgr) resultBuilder.觺, debugMessage);
            resultBuilder.齯();
            zzgr.蠦((zzgr) resultBuilder.觺, productType);
            zzczVar.齯();
            zzgh.癭((zzgh) zzczVar.觺, (zzgr) resultBuilder.ڪ());
            zzczVar.齯();
            zzgh.譹((zzgh) zzczVar.觺, quantity);
            return (zzgh) zzczVar.ڪ();
        } catch (Exception e) {
            Log.isLoggable("BillingLogger", 5);
            return null;
        }
    }

    public static zzgl createStatus(int statusCode) {
        try {
            zzcz zzczVar = zzgl.蠦();
            zzczVar.齯();
            zzgl.癭((zzgl) zzczVar.觺, statusCode);
            return (zzgl) zzczVar.ڪ();
        } catch (Exception e) {
            Log.isLoggable("BillingLogger", 5);
            return null;
        }
    }

    /**
     * A name absent from the map gives BROADCAST_ACTION_UNSPECIFIED rather than null.
     */
    public static zzgv getActionByName(String actionName) {
        zzal zzalVar = BillingHolder.billing;
        zzgv zzgvVar = zzgv.BROADCAST_ACTION_UNSPECIFIED;
        Object obj = zzalVar.get(actionName);
        return obj != null ? (zzgv) obj : zzgvVar;
    }

    public static zzgy createSkuList(List productTypeList) {
        try {
            zzcz zzczVar = zzgy.鷊();
            zzczVar.齯();
            zzgy.蠫((zzgy) zzczVar.觺, 3);
            // A list that is not an AbstractCollection fails this cast, and the catch below turns
            // that failure into a null result.
            AbstractCollection collection = (AbstractCollection) productTypeList;
            zzczVar.齯();
            zzgy.爢((zzgy) zzczVar.觺, collection);
            return (zzgy) zzczVar.ڪ();
        } catch (Exception e) {
            Log.isLoggable("BillingLogger", 5);
            return null;
        }
    }
}
