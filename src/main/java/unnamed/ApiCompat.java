/*
 * Static one-line adapters that each forward their argument to one Android framework call and
 * return that call's result unchanged. None of them checks for null or for the platform version. A
 * null argument therefore throws NullPointerException, and calling any of them on a platform that
 * lacks the wrapped API fails at run time, so callers must make both checks. The class holds no
 * state, so its methods can be called in any order.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannelGroup;
import android.app.job.JobInfo;
import android.app.usage.UsageStatsManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.NetworkRequest;
import android.os.PowerManager;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.List;

public final class ApiCompat {
    public static boolean isBackgroundRestricted(ActivityManager activityManager) {
        return activityManager.isBackgroundRestricted();
    }

    public static boolean isBlocked(NotificationChannelGroup notificationChannelGroup) {
        return notificationChannelGroup.isBlocked();
    }

    public static boolean isLocationEnabled(LocationManager locationManager) {
        return locationManager.isLocationEnabled();
    }

    /**
     * Always marks the view as an accessibility heading; this wrapper offers no way to clear the
     * flag again.
     */
    public static void setHeading(View view) {
        view.setAccessibilityHeading(true);
    }

    public static String processName() {
        return Application.getProcessName();
    }

    public static int weight(Typeface typeface) {
        return typeface.getWeight();
    }

    /**
     * Per the platform signature, i is the font weight, from 1 to 1000, and z selects italic; both
     * are applied on top of the given family.
     */
    public static Typeface createTypeface(Typeface typeface, int i, boolean z) {
        return Typeface.create(typeface, i, z);
    }

    /**
     * i is an AudioManager stream type constant such as STREAM_MUSIC, and the result is that
     * stream's lowest settable volume index.
     */
    public static int minVolume(AudioManager audioManager, int i) {
        return audioManager.getStreamMinVolume(i);
    }

    /**
     * The platform fills this field only when the PackageInfo was requested with the
     * GET_SIGNING_CERTIFICATES flag; otherwise it is null.
     */
    public static SigningInfo signingInfo(PackageInfo packageInfo) {
        return packageInfo.signingInfo;
    }

    public static Signature[] signingCertificateHistory(SigningInfo signingInfo) {
        return signingInfo.getSigningCertificateHistory();
    }

    public static void setImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void setRequiredNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }

    public static Bitmap toBitmap(Picture picture) {
        return Bitmap.createBitmap(picture);
    }

    public static WindowInsets consumeDisplayCutout(WindowInsets windowInsets) {
        return windowInsets.consumeDisplayCutout();
    }

    /**
     * Returns null when the insets carry no display cutout, so check the result before passing it
     * to boundingRects or safeInsetTop.
     */
    public static DisplayCutout displayCutout(WindowInsets windowInsets) {
        return windowInsets.getDisplayCutout();
    }

    public static List boundingRects(DisplayCutout displayCutout) {
        return displayCutout.getBoundingRects();
    }

    public static int safeInsetTop(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetTop();
    }

    public static void safeInsetBottom(DisplayCutout displayCutout) {
        displayCutout.getSafeInsetBottom();
    }

    public static int locationPowerSaveMode(PowerManager powerManager) {
        return powerManager.getLocationPowerSaveMode();
    }

    public static int appStandbyBucket(UsageStatsManager usageStatsManager) {
        return usageStatsManager.getAppStandbyBucket();
    }

    /**
     * Returns the same builder, so further setters can be chained before building.
     */
    public static PrecomputedText.Params.Builder setTextDirection(PrecomputedText.Params.Builder builder, TextDirectionHeuristic textDirectionHeuristic) {
        return builder.setTextDirection(textDirectionHeuristic);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
