/*
 * Reacts to the result of a consent-information update. On success and on failure alike, it
 * cancels the toast held by the host when there is one, then runs the completion callback. Failure
 * also logs a warning that carries the form error's message.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public final class ConsentUpdateErrorHandler implements ConsentInformation.OnConsentInfoUpdateSuccessListener,
        ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final Activity activity;
    /**
     * May be null; when it is not, both listeners cast it to ToastConsentHost to reach its toast,
     * so it must be that type.
     */
    public final ConsentHelper.ConsentFormHost toastHolder;
    public final ConsentHelper.ConsentCallback consentCallback;

    public ConsentUpdateErrorHandler(Activity activity, ConsentHelper.ConsentFormHost toastHolder, ConsentHelper.ConsentCallback consentCb) {
        this.activity = activity;
        this.toastHolder = toastHolder;
        this.consentCallback = consentCb;
    }

    /**
     * The consent information is up to date: the toast goes and the callback runs, as on failure.
     */
    @Override
    public void onConsentInfoUpdateSuccess() {
        ConsentHelper.ConsentFormHost host = toastHolder;
        if (host != null) {
            Toast toast = ((ToastConsentHost) host).toast;
            if (toast != null) {
                toast.cancel();
            }
        }
        consentCallback.onComplete();
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        // The warning joins a fixed prefix with ConsentHelper.formErrorMessage(error).
        final String msg = StringUtils.concat("update consent info err: ", ConsentHelper.formErrorMessage(error));
        RunLogHelper.logWarning(activity, msg);
        ConsentHelper.ConsentFormHost host = toastHolder;
        if (host != null) {
            Toast toast = ((ToastConsentHost) host).toast;
            if (toast != null) {
                toast.cancel();
            }
        }
        // The callback runs even after a failed update, so the caller always moves on.
        consentCallback.onComplete();
    }
}
