// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class LoadAdError extends AdError {
    /** No ad was available for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(final int code, final String message, final String domain, final AdError cause,
            final Object responseInfo) {
        super(code, message, domain, cause);
    }

    /**
     * The answer to every load here, handed over on the main thread as a real load would be.
     */
    static void postNoFill(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(
                new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null, null)));
    }

    interface Callback {
        void onFailed(LoadAdError error);
    }
}
