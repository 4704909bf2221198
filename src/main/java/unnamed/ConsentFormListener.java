/*
 * Handles the dismissal of a consent form. Without a form error, it saves a flag (true for consent
 * status 0, 2 or 3), the raw status and the current time to the "_AdConset" store. It then always
 * invokes the callback with true, including after a form error.
 */
package unnamed;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentFormListener implements ConsentForm.OnConsentFormDismissedListener {
    public final Transform callback;

    public ConsentFormListener(Activity act, Transform func) {
        callback = func;
    }

    @Override
    public final void onConsentFormDismissed(FormError err) {
        final int s = ConsentHelper.getConsentInformation().getConsentStatus();
        final boolean canShowAd;

        // When the form reports an error, nothing is stored.
        if (err == null) {
            canShowAd = s == 2 || s == 3 || s == 0;
            BaseApp.getInstance();
            final NamedRequest prefs = RemoteConfigHolder.AnalyticsInstance.instance.getStore("_AdConset");
            final PrefixedStore.Editor editor = prefs.new Editor();
            editor.putBoolean("r", canShowAd);
            editor.putInt(s, "s2");
            editor.putLong(System.currentTimeMillis(), "t");
            editor.commit(false);
        }

        callback.apply(true);
    }
}
