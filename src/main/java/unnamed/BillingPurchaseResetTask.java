/*
 * A runnable that zeroes one field and clears another on the helper's nested object. It then
 * passes a fixed billing result to that object's sink, wrapped by iso.ڪ(24, 6, …), and finally
 * hands the same result to the helper.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;

public final class BillingPurchaseResetTask implements Runnable {

    public final hbr helper;

    public BillingPurchaseResetTask(hbr ctx) {
        helper = ctx;
    }

    @Override
    public void run() {
        hbr ctx = helper;
        ctx.灕.ڪ = 0;
        ctx.灕.ァ = null;
        hau sink = ctx.灕.鷕;
        BillingResult res = com.android.billingclient.api.aud.襴;
        ((gzq) sink).蘠(iso.ڪ(24, 6, res));
        ctx.蘠(res);
    }
}
