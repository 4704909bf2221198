/*
 * Handles the outcome of loading a consent form: every path except showing the form ends with the
 * callback receiving false. The form is shown only when the consent status is REQUIRED and the
 * activity window is still valid, and ConsentFormListener then owns the callback.
 */
package unnamed;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentFormLoader implements UserMessagingPlatform.OnConsentFormLoadSuccessListener,
        UserMessagingPlatform.OnConsentFormLoadFailureListener {

    public final Activity activity;
    public final Transform callback;

    public ConsentFormLoader(Activity activity, Transform callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
        if (ConsentHelper.getConsentInformation().getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            // An invalid window is reported as false rather than showing the form on it.
            if (WindowUtils.IsWndInvalid(activity)) {
                callback.apply(false);
                return;
            }
            consentForm.show(activity,
                    new ConsentFormListener(activity, callback));
        } else {
            callback.apply(false);
        }
    }

    @Override
    public final void onConsentFormLoadFailure(FormError formError) {
        // A load failure is logged as a warning with the form error text, then reported as false
        // like the not-required case.
        final String errMsg = "load consent form err: " + ConsentHelper.formErrorMessage(formError);
        RunLogHelper.logWarning(activity, errMsg);
        callback.apply(false);
    }

}
