/*
 * Decides from the IAB TCF strings in default shared preferences whether the required purposes and
 * vendor 755 are granted, and triggers a Google UMP consent-info refresh. The UMP
 * ConsentInformation comes from a synchronized lazy holder fed by ConsentInfoSupplier.
 * requestConsentInfoUpdate sets consentShowing, then either completes the callback at once or
 * passes it to ConsentUpdateErrorHandler for the request's outcome.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConsentHelper {
    public static final SynchronizedLazy consentInfoLazy;
    /**
     * Set true on each requestConsentInfoUpdate call; this class never clears it.
     */
    public static final AtomicBoolean consentShowing = new AtomicBoolean(false);

    public interface ConsentCallback {
        void onComplete();
    }

    public interface ConsentFormHost {
    }

    static {
        ConsentInfoSupplier supplier = ConsentInfoSupplier.INSTANCE;
        consentInfoLazy = new SynchronizedLazy<>(supplier);
    }

    /**
     * True when IABTCF_gdprApplies is not 1 (an absent value reads as 0); otherwise defers to
     * hasConsentForPurposes, with purpose 1 needing strict consent and purposes 2, 7, 9 and 10
     * accepting consent or legitimate interest.
     */
    public static final boolean needsConsent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0) == 1 ? hasConsentForPurposes(context, Collections.singletonList(1), AppUtils.asListOrEmpty(new Integer[]{2, 7, 9, 10})) : true;
    }

    /**
     * Each id in list needs its consent bit, and vendor 755 needs consent; each id in list2 needs
     * its legitimate-interest bit together with vendor 755 legitimate interest, or else its
     * consent bit; empty lists pass.
     */
    public static boolean hasConsentForPurposes(Context context, List list, List list2) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String purposeConsents = sharedPreferences.getString("IABTCF_PurposeConsents", "");
        if (purposeConsents == null) {
            purposeConsents = "";
        }
        String purposeLICs = sharedPreferences.getString("IABTCF_PurposeLegitimateInterests", "");
        if (purposeLICs == null) {
            purposeLICs = "";
        }
        String vendorConsents = sharedPreferences.getString("IABTCF_VendorConsents", "");
        if (vendorConsents == null) {
            vendorConsents = "";
        }
        String vendorLICs = sharedPreferences.getString("IABTCF_VendorLegitimateInterests", "");
        if (vendorLICs == null) {
            vendorLICs = "";
        }
        // vendor 755 must have consent or legitimate interest
        boolean hasVendorConsent = isPurposeEnabled(755, vendorConsents);
        boolean hasVendorLegitimateInterest = isPurposeEnabled(755, vendorLICs);
        for (Object purposeId : list) {
            if (!isPurposeEnabled(((Number) purposeId).intValue(), purposeConsents)) {
                return false;
            }
        }
        if (!hasVendorConsent) {
            return false;
        }
        for (Object purposeId2 : list2) {
            int intValue = ((Number) purposeId2).intValue();
            // Example with vendor 755 consent and legitimate interest both set, purposeConsents
            // 1000000000 and purposeLICs 0100000001: purpose 2 passes by legitimate interest, but
            // purpose 7 has neither bit, so the result is false.
            if (!(isPurposeEnabled(intValue, purposeLICs) && hasVendorLegitimateInterest) && !(isPurposeEnabled(intValue, purposeConsents) && hasVendorConsent)) {
                return false;
            }
        }
        return true;
    }

    public static final boolean hasConsentForStandardPurposes(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0) == 1 ? hasConsentForPurposes(context, AppUtils.asListOrEmpty(new Integer[]{1, 3, 4}), AppUtils.asListOrEmpty(new Integer[]{2, 7, 9, 10})) : true;
    }

    /**
     * Ids are 1-based bit positions: with 0110, id 2 reads charAt(1) and is true, while id 5 is
     * past the end and is false.
     */
    public static boolean isPurposeEnabled(int i, String purposes) {
		if (purposes.length() >= i) {
			return purposes.charAt(i - 1) == '1';
		} else {
			return false;
		}
    }

    public static ConsentInformation getConsentInformation() {
        return (ConsentInformation)consentInfoLazy.getValue();
    }

    public static final void requestConsentInfoUpdate(Activity activity, boolean suppressEvent, ConsentFormHost consentFormHost, ConsentCallback callback) {
        consentShowing.set(true);
        // In the main process no UMP request is made; any host toast is cancelled and the callback
        // completes immediately.
        if (BaseApp.getInstance().isMainProcess()) {
            if (consentFormHost != null) {
                // consentFormHost must be a ToastConsentHost, or this cast throws.
                Toast toast = ((ToastConsentHost)consentFormHost).toast;
                if (toast != null) {
                    toast.cancel();
                }
            }

            callback.onComplete();
        } else {
            try {
                // Resets UMP's stored consent, then in the _AdConset store removes s2 and r and
                // stamps lr and t with one shared current time.
                if (suppressEvent) {
                    getConsentInformation().reset();
                    long now = System.currentTimeMillis();
					NamedRequest namedRequest = RemoteConfigHolder.AnalyticsInstance.instance.getStore("_AdConset");
                    PrefixedStore.Editor editor = namedRequest.new Editor();
                    editor.remove("s2");
                    editor.remove("r");
                    editor.putLong(now, "lr");
                    editor.putLong(now, "t");
                    editor.commit(false);
                }

                ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
                builder.setTagForUnderAgeOfConsent(false);
                // Both listeners are ConsentUpdateErrorHandler instances holding the activity,
                // host and callback, so this path does not complete the callback itself.
                getConsentInformation().requestConsentInfoUpdate(activity, builder.build(),
                        new ConsentUpdateErrorHandler(activity, consentFormHost, callback),
                        new ConsentUpdateErrorHandler(activity, consentFormHost, callback));
            } catch (Throwable e) {
                // Any throw during the reset or the request is logged and the callback still
                // completes, so the caller proceeds.
                RunLogHelper.logError(activity, "update consent info err", e, false);
                if (consentFormHost != null) {
                    e.toString();
                    Toast toast = ((ToastConsentHost)consentFormHost).toast;
                    if (toast != null) {
                        toast.cancel();
                    }
                }

                callback.onComplete();
            }
        }
    }

    public static String formErrorMessage(FormError error) {
        int errorCode = error.getErrorCode();
        // Codes 1 to 4 get names and all others are UNKNOWN; code 2 with message offline gives
        // Error INTERNET_ERROR(2), offline.
        String errorName = errorCode != 1 ? errorCode != 2 ? errorCode != 3 ? errorCode != 4 ? "UNKNOWN" :
                "TIME_OUT" : "INVALID_OPERATION" : "INTERNET_ERROR" : "INTERNAL_ERROR";
        return "Error " + errorName + '(' + errorCode + "), " + error.getMessage();
    }
}
