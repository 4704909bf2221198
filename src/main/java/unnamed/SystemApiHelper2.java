/*
 * Thin static wrappers, each forwarding to a single platform call present only from API level 30
 * on. They cover system bar appearance, inset types, window metrics, process exit records, storage
 * access, Bluetooth aliases and vibration attributes. Callers need to check the SDK level before
 * reaching them.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;
import android.os.VibrationAttributes;
import android.util.SparseArray;
import android.view.Display;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowMetrics;

import java.util.List;

public final class SystemApiHelper2 {

    /**
     * A value of 0 with both light flags in the mask clears both in one call, while bits outside
     * the mask keep their state.
     */
    public static void resetSystemBarsAppearance(WindowInsetsController wic) {
        wic.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    /**
     * Passing the flag as both value and mask sets it, and the clear variants below pass 0 with
     * the same mask.
     */
    public static void setLightStatusBars(WindowInsetsController wic) {
        wic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void clearLightStatusBars(WindowInsetsController wic) {
        wic.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    /**
     * Returns the current bitmask, which callers test with & against an APPEARANCE_ flag.
     */
    public static int getSystemBarsAppearance(WindowInsetsController wic) {
        return wic.getSystemBarsAppearance();
    }

    public static void setLightNavigationBars(WindowInsetsController wic) {
        wic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightNavigationBars(WindowInsetsController wic) {
        wic.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    /**
     * type is a WindowInsets.Type bitmask, such as those from the type getters below, which can be
     * OR'd together.
     */
    public static void showInsets(WindowInsetsController wic, int type) {
        wic.show(type);
    }

    public static Display getDisplay(Context ctx) {
        return ctx.getDisplay();
    }

    public static int systemGesturesType() {
        return WindowInsets.Type.systemGestures();
    }
    public static int mandatorySystemGesturesType() {
        return WindowInsets.Type.mandatorySystemGestures();
    }

    public static int captionBarType() {
        return WindowInsets.Type.captionBar();
    }

    public static int displayCutoutType() {
        return WindowInsets.Type.displayCutout();
    }

    public static int tappableElementType() {
        return WindowInsets.Type.tappableElement();
    }

    public static Rect getBounds(WindowMetrics wm) {
        return wm.getBounds();
    }

    public static WindowInsetsController getInsetsController(Window window) {
        return window.getInsetsController();
    }

    public static int getExitReason(ApplicationExitInfo info) {
        return info.getReason();
    }

    public static String exitInfoToString(ApplicationExitInfo info) {
        return info.toString();
    }

    /**
     * A pid of 0 asks for records from every process of pkgName, capped at 30 entries.
     */
    public static List<ApplicationExitInfo>
    getHistoricalExitReasons(ActivityManager am, String pkgName) {
        return am.getHistoricalProcessExitReasons(pkgName, 0, 30);
    }

    /**
     * Tests whether pid is a key in the array, not a value.
     */
    public static boolean sparseArrayContains(SparseArray sa, int pid) {
        return sa.contains(pid);
    }

    public static boolean isExternalStorageManager() {
        return Environment.isExternalStorageManager();
    }

    public static String getAlias(BluetoothDevice device) {
        return device.getAlias();
    }

    public static VibrationAttributes.Builder newVibrationAttributesBuilder() {
        return new VibrationAttributes.Builder();
    }

    /**
     * Sets the usage to the fixed value 66 and returns the same builder. The calls chain as
     * newVibrationAttributesBuilder, then this, then buildVibrationAttributes.
     */
    public static VibrationAttributes.Builder
    setAccessibilityUsage(VibrationAttributes.Builder vab) {
        return vab.setUsage(66);
    }

    public static VibrationAttributes
    buildVibrationAttributes(VibrationAttributes.Builder vab) {
        return vab.build();
    }
}
