/*
 * Runnable that carries one deferred billing callback, so a caller can post it to run later, for
 * example when a request times out. The constructor only stores target and payload, whose types
 * depend on taskType, and run casts them to match. Cases 0, 1, 2 and 4 build a SERVICE_TIMEOUT
 * result with the message "Timeout". Case 5 cancels a pending Future, and every other code resumes
 * a coroutine continuation.
 */
package unnamed;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.concurrent.Future;

public final class BillingTask implements Runnable {
    /**
     * Selects the branch in run: codes 0 to 5 each have their own case, and any other value falls
     * to the coroutine-resume branch.
     */
    public final int taskType;
    public final Object target;
    public final Object payload;

    public BillingTask(Object target, int taskType, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Builds a new result on each call, with BillingClient's SERVICE_TIMEOUT code, so listeners
     * never share one instance.
     */
    private static BillingResult timeoutResult() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_TIMEOUT)
                .setDebugMessage("Timeout").build();
    }

    @Override
    public final void run() {
        switch (taskType) {
            // Cases 0, 1, 2 and 4 answer a billing request that timed out: payload is its
            // listener, which gets the timeout result.
            case 0: {
                ((PurchasesResponseListener) this.payload).onQueryPurchasesResponse(timeoutResult(), new ArrayList<>());
                return;
            }
            // The consume listener gets a null purchase token, so it must accept null here.
            case 1: {
                ((ConsumeResponseListener) this.payload).onConsumeResponse(timeoutResult(), null);
                return;
            }
            case 2: {
                ((ProductDetailsResponseListener) this.payload).onProductDetailsResponse(timeoutResult(), new ArrayList<>());
                return;
            }
            case 3: {
                // target is the client's purchases listener; the payload result goes to it.
                ((PurchasesUpdatedListener) this.target).onPurchasesUpdated((BillingResult) this.payload, null);
                return;
            }
            case 4: {
                ((AcknowledgePurchaseResponseListener) this.payload).onAcknowledgePurchaseResponse(timeoutResult());
                return;
            }
            // For case 5, target is the Future of the pending work and payload is an optional
            // Runnable. A future that has already finished or been cancelled is left alone, and
            // nothing runs.
            case 5: {
                Future future = (Future)this.target;
                if(future.isDone() || future.isCancelled()) {
                    return;
                }
                Runnable onTimeout = (Runnable)this.payload;
                // Passing true lets cancel interrupt the thread running the work. The Runnable
                // runs only after the cancel call.
                future.cancel(true);
                Log.isLoggable("BillingClient", 5);
                if(onTimeout != null) {
                    onTimeout.run();
                }
                return;
            }
            // Any taskType outside 0 to 5 ends here. payload must be a CancellableContinuation and
            // target its dispatcher. The continuation resumes with the unit value on the current
            // thread instead of being dispatched.
            default: {
                ((CancellableContinuation)this.payload).resumeUndispatched(
                        (kotlinx.coroutines.CoroutineDispatcher)this.target, UnitValue.INSTANCE);
                return;
            }
        }
    }
}
