/*
 * Static one-line wrappers around platform casts, type checks, field reads and method calls for
 * cell info, display cutouts, insets, text views, running tasks, service binding and accessibility
 * page actions. Each method performs exactly one access and adds no checks, defaults or error
 * handling.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Insets;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.text.TextDirectionHeuristic;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.util.concurrent.Executor;

public final class CompatAccessors {

    /**
     * Throws ClassCastException unless isNrCell is true for the same object, so check that first.
     */
    public static CellInfoNr asCellInfoNr(CellInfo cellInfo) {
        return (CellInfoNr) cellInfo;
    }

    /**
     * Throws ClassCastException unless isTdscdmaCell is true for the same object.
     */
    public static CellInfoTdscdma asCellInfoTdscdma(CellInfo cellInfo) {
        return (CellInfoTdscdma) cellInfo;
    }

    public static CellIdentity getCellIdentity(CellInfoNr cellInfoNr) {
        return cellInfoNr.getCellIdentity();
    }

    public static DisplayCutout getCutout(Display display) {
        return display.getCutout();
    }

    /**
     * The insets getters read the public fields of the Insets object directly.
     */
    public static int getInsetsBottom(Insets insets) {
        return insets.bottom;
    }

    public static int getInsetsTop(Insets insets) {
        return insets.top;
    }

    public static int getInsetsRight(Insets insets) {
        return insets.right;
    }

    /**
     * Reads the same right field as getInsetsRight.
     */
    public static int getInsetsRightEdge(Insets insets) {
        return insets.right;
    }

    public static Insets getMandatoryGestureInsets(WindowInsets windowInsets) {
        return windowInsets.getMandatorySystemGestureInsets();
    }

    public static String getMcc(CellIdentityNr cellIdentityNr) {
        return cellIdentityNr.getMccString();
    }

    public static String getMnc(CellIdentityNr cellIdentityNr) {
        return cellIdentityNr.getMncString();
    }

    public static int getPci(CellIdentityNr cellIdentityNr) {
        return cellIdentityNr.getPci();
    }

    public static TextDirectionHeuristic getTextDirectionHeuristic(TextView textView) {
        return textView.getTextDirectionHeuristic();
    }

    /**
     * Reads the field directly, so it returns whatever the task info holds, including null.
     */
    public static ComponentName getTopActivity(ActivityManager.RunningTaskInfo runningTaskInfo) {
        return runningTaskInfo.topActivity;
    }

    public static int getTac(CellIdentityNr cellIdentityNr) {
        return cellIdentityNr.getTac();
    }

    public static boolean isHorizontallyScrollable(TextView textView) {
        return textView.isHorizontallyScrollable();
    }

    public static boolean isNrCell(CellInfo cellInfo) {
        return cellInfo instanceof CellInfoNr;
    }

    public static boolean isTdscdmaCell(CellInfo cellInfo) {
        return cellInfo instanceof CellInfoTdscdma;
    }

    /**
     * Takes flags first, but passes them to bindService in the platform order: intent, flags,
     * executor, connection. Keep this in mind when changing the parameters.
     */
    public static boolean bindServiceWithFlags(int flags, Context context, Intent intent, ServiceConnection serviceConnection, Executor executor) {
        return context.bindService(intent, flags, executor, serviceConnection);
    }

    /**
     * The four page actions return the platform's shared action constants, not new instances.
     */
    public static AccessibilityNodeInfo.AccessibilityAction pageUpAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pageDownAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pageLeftAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pageRightAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT;
    }
}
