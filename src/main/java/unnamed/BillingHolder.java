/*
 * Holds one shared billing value, created once through initBilling when the interface is first
 * initialized.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzal;
import com.google.android.gms.internal.play_billing.zzgv;

public interface BillingHolder {
    zzal billing = initBilling();

    static zzal initBilling() {
        zzgv action = zzgv.BROADCAST_ACTION_UNSPECIFIED;
        return zzal.蘠();
    }
}
