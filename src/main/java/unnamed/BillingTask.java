package unnamed;

import android.util.Log;

import com.lorsaza.gphone.playbilling.BillingManager;
import com.lorsaza.gphone.playbilling.ConsumeCallback;
import com.lorsaza.gphone.playbilling.ProductDetailsCallback;
import com.lorsaza.gphone.playbilling.ResultCallback;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.aud;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzgh;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * One Runnable for several billing callbacks. taskType picks the case, and target and payload must
 * be the types that case casts them to.
 */
public final class BillingTask implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object payload;

    public BillingTask(Object target, int taskType, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (taskType) {
            // Cases 0, 1, 2 and 4 log a failure record built from aud.襴, then hand that same
            // result to the listener.
            case 0: {
                BillingClientCore billingClient = (BillingClientCore) this.target;
                PurchasesListener purchasesListener = (PurchasesListener) this.payload;
                BillingLogger logger = billingClient.logger;
                BillingResult billingResult = aud.襴;
                zzgh failure = ApiFailures.create(24, 9, billingResult);
                BillingLoggerImpl loggerImpl = (BillingLoggerImpl) logger;
                loggerImpl.log(failure);
                purchasesListener.onResult(billingResult, zzai.癭());
                return;
            }
            case 1: {
                BillingClientCore billingClient = (BillingClientCore) this.target;
                ConsumeListener consumeListener = (ConsumeListener) this.payload;
                BillingLogger logger = billingClient.logger;
                BillingResult billingResult = aud.襴;
                zzgh failure = ApiFailures.create(24, 11, billingResult);
                BillingLoggerImpl loggerImpl = (BillingLoggerImpl) logger;
                loggerImpl.log(failure);
                ConsumeCallback consumeCallback = (ConsumeCallback) consumeListener;
                // Consume gets a null second argument.
                consumeCallback.onResult(billingResult, null);
                return;
            }
            case 2: {
                BillingClientCore billingClient = (BillingClientCore) this.target;
                ProductDetailsListener productDetailsListener = (ProductDetailsListener) this.payload;
                BillingLogger logger = billingClient.logger;
                BillingResult billingResult = aud.襴;
                zzgh failure = ApiFailures.create(24, 7, billingResult);
                BillingLoggerImpl loggerImpl = (BillingLoggerImpl) logger;
                loggerImpl.log(failure);
                // Product details get an empty list, never null.
                ArrayList emptyList = new ArrayList<>();
                ProductDetailsCallback productDetailsCallback = (ProductDetailsCallback) productDetailsListener;
                productDetailsCallback.onResult(billingResult, emptyList);
                return;
            }
            case 3: {
                BillingClientCore billingClient = (BillingClientCore) this.target;
                BillingResult billingResult = (BillingResult) this.payload;
                // With no purchase listener, the result is dropped without a callback.
                if(billingClient.purchaseReceiver.listener == null) {
                    int unused = zzb.蘠;
                    Log.isLoggable("BillingClient", 5);
                    return;
                }
                ((BillingManager) billingClient.purchaseReceiver.listener).onPurchasesUpdated(billingResult, null);
                return;
            }
            case 4: {
                BillingClientCore billingClient = (BillingClientCore) this.target;
                ResultListener resultListener = (ResultListener) this.payload;
                BillingLogger logger = billingClient.logger;
                BillingResult billingResult = aud.襴;
                zzgh failure = ApiFailures.create(24, 3, billingResult);
                BillingLoggerImpl loggerImpl = (BillingLoggerImpl) logger;
                loggerImpl.log(failure);
                ResultCallback resultCallback = (ResultCallback) resultListener;
                resultCallback.onResult(billingResult);
                return;
            }
            case 5: {
                Future future = (Future)this.target;
                // Nothing happens if the future already finished or was cancelled. Otherwise it is
                // cancelled with interruption and then the optional timeout callback runs.
                if(future.isDone() || future.isCancelled()) {
                    return;
                }
                Runnable onTimeout = (Runnable)this.payload;
                future.cancel(true);
                int unused = zzb.蘠;
                Log.isLoggable("BillingClient", 5);
                if(onTimeout != null) {
                    onTimeout.run();
                }
                return;
            }
            // Any other taskType: payload must be a CancellableContinuation and target the
            // dispatcher. The continuation resumes with UnitValue.INSTANCE.
            default: {
                ((CancellableContinuation)this.payload).resumeUndispatched(
                        (CoroutineDispatcherBase)this.target, UnitValue.INSTANCE);
                return;
            }
        }
    }
}
