// Stand-in for the unserved User Messaging Platform (consent SDK): no consent is needed, so no form is ever required or shown.
package com.google.android.ump;

import android.app.Activity;

/**
 * No form is ever loaded here, so nothing implements this.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
