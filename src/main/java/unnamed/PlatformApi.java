/*
 * Static pass-throughs, each forwarding exactly one call to a framework method introduced in
 * Android 9 (API 28). No method checks the API level or null arguments, so callers must only reach
 * these on API 28 or later, and a null receiver throws NullPointerException. The methods cover
 * cell identity, text layout parameters, accessibility nodes, display cutouts, package version,
 * location state, WebView and Handler.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.view.DisplayCutout;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;

public final class PlatformApi {
    public static Handler createAsyncHandler(final Looper looper) {
        // Messages posted to this handler are asynchronous, so synchronization barriers, such as
        // those used during view traversal, do not hold them back.
        return Handler.createAsync(looper);
    }

    public static void disableWebView() {
        // Must run before any WebView is created in the process. Afterwards, any attempt to create
        // a WebView throws.
        WebView.disableWebView();
    }

    public static String getGsmMcc(final CellIdentityGsm gsm) {
        // The string forms keep leading zeros, so an MNC of "01" stays "01" rather than 1. They
        // return null when the value is unknown.
        return gsm.getMccString();
    }

    public static String getGsmMnc(final CellIdentityGsm gsm) {
        return gsm.getMncString();
    }

    public static String getLteMcc(final CellIdentityLte lte) {
        return lte.getMccString();
    }

    public static String getLteMnc(final CellIdentityLte lte) {
        return lte.getMncString();
    }

    public static String getTdscdmaMcc(final CellIdentityTdscdma cti) {
        return cti.getMccString();
    }

    public static String getTdscdmaMnc(final CellIdentityTdscdma cti) {
        return cti.getMncString();
    }

    public static int getTdscdmaLac(final CellIdentityTdscdma cti) {
        // Returns Integer.MAX_VALUE when the area code is unavailable.
        return cti.getLac();
    }

    public static String getWcdmaMcc(final CellIdentityWcdma ciw) {
        return ciw.getMccString();
    }

    public static String getWcdmaMnc(final CellIdentityWcdma ciw) {
        return ciw.getMncString();
    }

    public static TextDirectionHeuristic getTextDirection(final PrecomputedText.Params params) {
        // The four getters read back the settings a PrecomputedText.Params was built with.
        return params.getTextDirection();
    }

    public static int getBreakStrategy(final PrecomputedText.Params params) {
        return params.getBreakStrategy();
    }

    public static TextPaint getTextPaint(final PrecomputedText.Params params) {
        return params.getTextPaint();
    }

    public static int getHyphenationFrequency(final PrecomputedText.Params params) {
        return params.getHyphenationFrequency();
    }

    public static PrecomputedText.Params.Builder setHyphenationFrequency(final PrecomputedText.Params.Builder builder, final int hyphenationFrequency) {
        // Both setters return the same builder, so calls can be chained.
        return builder.setHyphenationFrequency(hyphenationFrequency);
    }

    public static PrecomputedText.Params.Builder setBreakStrategy(final PrecomputedText.Params.Builder builder, final int breakStrategy) {
        return builder.setBreakStrategy(breakStrategy);
    }

    public static AccessibilityNodeInfo.AccessibilityAction getHideTooltipAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP;
    }

    public static int getCutoutHash(final DisplayCutout cutout) {
        // Equal cutouts give equal hashes, which lets callers compare cutout state cheaply.
        return cutout.hashCode();
    }

    public static int getCutoutSafeInsetBottom(final DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }

    public static long getLongVersionCode(final PackageInfo packageInfo) {
        // Places versionCodeMajor in the upper 32 bits and versionCode in the lower 32. For
        // example, major 1 and code 5 give 4294967301.
        return packageInfo.getLongVersionCode();
    }

    public static void setPaneTitle(final AccessibilityNodeInfo accessibilityNodeInfo, final CharSequence paneTitle) {
        accessibilityNodeInfo.setPaneTitle(paneTitle);
    }

    public static void setHeading(final AccessibilityNodeInfo accessibilityNodeInfo, final boolean b) {
        accessibilityNodeInfo.setHeading(b);
    }

    public static CharSequence getTooltipText(final AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getTooltipText();
    }

    public static void setScreenReaderFocusable(final AccessibilityNodeInfo accessibilityNodeInfo, final boolean screenReaderFocusable) {
        accessibilityNodeInfo.setScreenReaderFocusable(screenReaderFocusable);
    }

    public static PrecomputedText.Params.Builder newParamsBuilder(final TextPaint textPaint) {
        // The builder starts from this paint, and the setters above adjust line breaking and
        // hyphenation.
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static boolean isLocationEnabled(final LocationManager locationManager) {
        // Reflects the user's device-wide location setting, not whether any single provider is
        // enabled.
        return locationManager.isLocationEnabled();
    }
}
