// Stand-in for the unserved User Messaging Platform (consent SDK): no consent is needed, so no form is ever required or shown.
package com.google.android.ump;

import android.app.Activity;

/**
 * The status is UNKNOWN until an update, which finds consent NOT_REQUIRED.
 */
public final class ConsentInformation {
    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    public synchronized int getConsentStatus() {
        return consentStatus;
    }

    public void requestConsentInfoUpdate(final Activity activity, final ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onSuccess, final OnConsentInfoUpdateFailureListener onFailure) {
        synchronized (this) {
            consentStatus = ConsentStatus.NOT_REQUIRED;
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public synchronized void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
    }
}
