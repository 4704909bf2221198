/*
 * Gathers one-line static wrappers around platform calls on views, window insets, telephony,
 * accessibility, shortcuts, tracing and storage volumes, so callers reach them through one class.
 * Each method only forwards its arguments and returns the platform result, and no state is kept
 * between calls. The insets builder helpers are used in order: newBuilder or createBuilder, then
 * setSystemInsets or setStableInsets, then buildWindowInsets.
 */
package unnamed;

import android.app.StatusBarManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.os.Trace;
import android.os.storage.StorageVolume;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;

public final class Api29Compat {
   public static void setViewAlpha(View view, float alpha) {
      view.setTransitionAlpha(alpha);
   }

   public static int getLeft(Insets insets) {
      return insets.left;
   }

   /**
    * Starts a builder seeded with every inset value of the given instance, so later setters
    * replace only the parts they touch.
    */
   public static WindowInsets.Builder createBuilder(WindowInsets insets) {
      return new WindowInsets.Builder(insets);
   }

   public static boolean isDataRoaming(TelephonyManager manager) {
      return manager.isDataRoamingEnabled();
   }

   public static int getRecommendedTimeout(AccessibilityManager manager, int originalTimeout, int uiContentFlags) {
      return manager.getRecommendedTimeoutMillis(originalTimeout, uiContentFlags);
   }

   public static void transformToLocal(View view, Matrix matrix) {
      view.transformMatrixToLocal(matrix);
   }

   /**
    * Casts without a check, so a service object of another type fails here with
    * ClassCastException.
    */
   public static StatusBarManager asStatusBarManager(Object service) {
      return (StatusBarManager)service;
   }

   public static float getViewAlpha(View view) {
      return view.getTransitionAlpha();
   }

   public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setSystemWindowInsets(insets);
   }

   public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setStableInsets(insets);
   }

   public static Class getStatusBarClass() {
      return StatusBarManager.class;
   }

   /**
    * Always passes false, so any shortcut built through this helper is marked as not long-lived.
    */
   public static void setLongLived(ShortcutInfo.Builder builder) {
      builder.setLongLived(false);
   }

   public static boolean isTraceEnabled() {
      return Trace.isEnabled();
   }

   /**
    * Returns a new insets object shrunk by the four amounts; the argument itself is left
    * unchanged.
    */
   public static WindowInsets insetWindow(WindowInsets insets, int left, int top, int right, int bottom) {
      return insets.inset(left, top, right, bottom);
   }

   public static Insets getTappableInsets(WindowInsets insets) {
      return insets.getTappableElementInsets();
   }

   /**
    * Sets all four edges at once, moving and resizing the view directly rather than through a
    * layout pass.
    */
   public static void setLayoutBounds(View view, int left, int top, int right, int bottom) {
      view.setLeftTopRightBottom(left, top, right, bottom);
   }

   public static WindowInsets buildWindowInsets(WindowInsets.Builder builder) {
      return builder.build();
   }

   public static WindowInsets.Builder newBuilder() {
      return new WindowInsets.Builder();
   }

   public static void transformToGlobal(View view, Matrix matrix) {
      view.transformMatrixToGlobal(matrix);
   }

   public static Insets getMandatoryGestureInsets(WindowInsets insets) {
      return insets.getMandatorySystemGestureInsets();
   }

   public static Intent createOpenTreeIntent(StorageVolume volume) {
      return volume.createOpenDocumentTreeIntent();
   }
}
