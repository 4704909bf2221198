/*
 * Shows a one-off highlight around a view using TapTargetView and remembers, in the
 * "TapTargetView" store, which ids the user has acted on. showTapTarget checks that the view is
 * shown, mostly visible and not yet seen, builds a TapTarget sized and placed by gravity, and adds
 * a ClippedTapTargetView over the whole decor view. TargetListener records the id only after a
 * click, long click, cancel or outer-circle click. ClippedTapTargetView paints a strip over the
 * status bar area while drawing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.color.DynamicColors;
import com.lorsaza.gphone.aprofile.R;

import java.lang.reflect.Field;

public final class TapTargetUtils {

    public interface OnDismissedListener {
        void onDismiss();
    }
    
    public final static class TargetListener extends TapTargetView.Listener {
        public final String id;
        public final OnDismissedListener callback;
        /**
         * Set by each user callback below; a dismissal without one of them leaves it false, so
         * nothing is stored and the callback is not run.
         */
        public boolean triggered;
        
        public TargetListener(String id, OnDismissedListener callback) {
            this.id = id;
            this.callback = callback;
            triggered = false;
        }
        
        @Override
        public final void onTargetCancel(TapTargetView view) {
            triggered = true;
            view.dismiss(false);
        }

        @Override
        public final void onTargetClick(TapTargetView view) {
            triggered = true;
            view.dismiss(true);
        }

        @Override
        public final void onTargetDismissed(TapTargetView view, boolean userInitiated) {
            if (triggered) {
                view.getContext();
                // remember that this target has been shown
                final NamedRequest prefs = RemoteConfigHolder.AnalyticsInstance.instance.getStore("TapTargetView");
                final PrefixedStore.Editor editor = prefs.new Editor();
                // The key is "s" followed by the id, the same key showTapTarget checks, so
                // changing one side alone makes seen targets show again.
                editor.putBoolean("s" + id, true);
                editor.commit(true);
                
                if (null != callback)
                    callback.onDismiss();
            }
        }

        @Override
        public final void onOuterCircleClick(TapTargetView view) {
            triggered = true;
            view.dismiss(false);
        }

        @Override
        public final void onTargetLongClick(TapTargetView view) {
            triggered = true;
            // Sets the flag and then goes through onTargetClick, so a long click ends the same way
            // as a click.
            onTargetClick(view);
        }
    }
    
    @SuppressLint("ViewConstructor")
    public final static class ClippedTapTargetView extends TapTargetView {

        public final Rect clipRect;
        public final Paint paint = new Paint();
        public Field topBoundaryField;
        public Field bottomBoundaryField;
        
        public ClippedTapTargetView(Activity activity, final ViewGroup parent, ViewGroup boundingParent, final TapTarget target, final TargetListener listener) {
            super(activity, parent, boundingParent, target, listener);
            // Fill colour for the status bar strip: transparent when dynamic colours are available
            // and the theme sets blIsDynamicSysColorTheme, a translucent black otherwise.
            final int color = DynamicColors.isDynamicColorAvailable() && ThemeAttrs2.getBooleanAttr(R.attr.blIsDynamicSysColorTheme, activity, false) ? Color.TRANSPARENT : 0x33000000;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            
            Rect rect = null;
            // The strip and the reflection lookups are set up only when the activity draws system
            // bar backgrounds; clipRect spans the full screen width and the status bar height, and
            // stays null when that height is 0.
            if (SystemBars.drawsSystemBarBackgrounds(activity)) {
                final int sbh = SystemBars.getStatusBarHeight(activity);
                if (sbh > 0) {
                    final Point screenSize = new Point();
                    DisplayUtils.getRealSize2(activity, screenSize);
                    rect = new Rect(0, 0, screenSize.x, sbh);
                }
                // the boundaries are private fields of the base view
                try {
                    // A failed lookup leaves the field null, and onDraw then skips that boundary.
                    topBoundaryField = TapTargetView.class.getDeclaredField("topBoundary");
                    topBoundaryField.setAccessible(true);
                } catch (final Exception ignored) {
                }
                try {
                    bottomBoundaryField = TapTargetView.class.getDeclaredField("bottomBoundary");
                    bottomBoundaryField.setAccessible(true);
                } catch (final Exception ignored) {
                }
            }
            clipRect = rect;
        }

        @Override
        public final void onDraw(final Canvas c) {
            // Without a strip, or while the view is not visible, drawing is left entirely to the
            // base class.
            if (null != clipRect && isVisible()) {
                // Values that cannot be read stay 0, so the restore below writes 0 back for them.
                int topBoundary = 0, bottomBoundary = 0;
                // remember the boundaries
                if (null != topBoundaryField) {
                    try {
                        topBoundary = topBoundaryField.getInt(this);
                    } catch (final Exception ignored) {
                    }
                }
                if (null != bottomBoundaryField) {
                    try {
                        bottomBoundary = bottomBoundaryField.getInt(this);
                    } catch (final Exception ignored) {
                    }
                }
                
                // draw with both boundaries cleared
                if (null != topBoundaryField) {
                    try {
                        topBoundaryField.setInt(this, 0);
                    } catch (final Exception ignored) {
                    }
                }
                if (null != bottomBoundaryField) {
                    try {
                        bottomBoundaryField.setInt(this, 0);
                    } catch (final Exception ignored) {
                    }
                }
                
                // The base draw runs with both fields at 0, and the strip is painted on top before
                // the saved values are put back, so only this draw sees the zeroed fields.
                super.onDraw(c);
                c.drawRect(clipRect, paint);
                
                // restore the boundaries
                if (null != topBoundaryField) {
                    try {
                        topBoundaryField.setInt(this, topBoundary);
                    } catch (final Exception ignored) {
                    }
                }
                if (null != bottomBoundaryField) {
                    try {
                        bottomBoundaryField.setInt(this, bottomBoundary);
                    } catch (final Exception ignored) {
                    }
                }
            } else {
                super.onDraw(c);
            }
        }
    }
    
    /**
     * Takes half the longer side in dp, rounds it down to a multiple of 8, adds 8 and clamps the
     * result to 44..96: a half-side of 30 gives 32 and then 44, 70 gives 72, and 100 gives 104 and
     * then 96.
     */
    public static int computeRadius(final int width, final int height) {
        return Math.max(Math.min(96, DisplayUtils.pxToDp(Math.max(width, height) * 0.5f)
                / 8 * 8 + 8)
                , 44);
    }

    /**
     * Returns false without showing anything when the window is invalid, the view is missing,
     * hidden or under 80% visible, the id is already stored while checkOnce is set, or building
     * the view throws; returns true once the overlay is added.
     */
    public static boolean showTapTarget(final Activity a, boolean checkOnce, final String id
            , final View target, final String title, final String desc
            , boolean transparentTarget, final int gravity
            , final TapTargetUtils.OnDismissedListener callback) {
        if (WindowUtils.IsWndInvalid(a)) {
            return false;
        }
        if (null == target) {
            return false;
        }
        if (!target.isShown()) {
            return false;
        }
        // 80% of the target view is visible
        final Rect r = new Rect();
        final int w = target.getWidth();
        final int h = target.getHeight();
        boolean gvr = target.getGlobalVisibleRect(r);
        final int rw = gvr ? r.width() : 0;
        final int rh = gvr ? r.height() : 0;
        r.left = rw;
        r.right = w;
        r.top = rh;
        r.bottom = h;
        // The ratio is visible area over full area: a 100x100 view with 90x85 visible gives 0.765
        // and is rejected; a zero width or height counts as 0.
        if ((w == 0 || h == 0 ? 0f : (float) rw * rh / w / h) < 0.8) {
            return false;
        }
        // already seen?
        if (checkOnce) {
            if (RemoteConfigHolder.AnalyticsInstance.instance.getStore("TapTargetView").getBoolean("s".concat(id))) {
                return false;
            }
        }
        
        // compute the target radius
        int targetRadius = computeRadius(target.getWidth(), target.getHeight());
        // accent color of the theme
        final int accentColor = ThemeAttrs2.resolveColor(a, R.attr.colorAccent, 0xff808080);
        // invert the tint to the icon color
        final int iconTint = ColorUtilsHelper.isDarkColor(accentColor) ? Color.WHITE : Color.BLACK;
        
        try {
            TapTarget options;
            // Centred gravity targets the view itself; any other gravity builds screen bounds from
            // the view's location instead.
            if (Gravity.CENTER_HORIZONTAL == (Gravity.HORIZONTAL_GRAVITY_MASK & gravity)) {
                options = TapTarget.forView(target, title, desc);
            } else {
                final int tw = target.getWidth();
                final int th = target.getHeight();
                final int[] pos = new int[2];
                target.getLocationOnScreen(pos);
                final int maxBoundsWidth = DisplayUtils.dpToPxInt(192);
                final Rect tr = new Rect(pos[0], pos[1], pos[0] + tw, pos[1] + th);
                // Left gravity keeps the left edge and right gravity the right edge, each with a
                // width of the smaller of 192 dp and the view width; other gravities keep the full
                // view bounds.
                if (Gravity.LEFT == (Gravity.HORIZONTAL_GRAVITY_MASK & gravity)) {
                    tr.right = tr.left + maxBoundsWidth;
                    if (tr.width() > tw) {
                        tr.right = tr.left + tw;
                    }
                } else if (Gravity.RIGHT == (Gravity.HORIZONTAL_GRAVITY_MASK & gravity)) {
                    tr.left = tr.right - maxBoundsWidth;
                    if (tr.width() > tw) {
                        tr.left = tr.right - tw;
                    }
                }
                options = TapTarget.forBounds(tr, title, desc);
                // The radius is recomputed from these bounds, replacing the one taken from the
                // view size.
                targetRadius = computeRadius(tr.width(), tr.height());
            }

            options.drawShadow(true);
            options.tintTarget(true);
            options.outerCircleColorInt(accentColor);
            options.targetCircleColorInt(iconTint);
            options.descriptionTextAlpha(0.9f);
            options.transparentTarget(transparentTarget);
            options.targetRadius(targetRadius);
            final TargetListener onClick = new TargetListener(id, callback);
            
            if (a == null) {
                throw new IllegalArgumentException("Activity is null");
            }

            ViewGroup decorView = (ViewGroup) a.getWindow().getDecorView();

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup androidContent = decorView.findViewById(android.R.id.content);
            // The overlay is added to the decor view with the content view as its bounding parent,
            // and fills the decor view through MATCH_PARENT.
            ClippedTapTargetView tapTargetView = new ClippedTapTargetView(a, decorView, androidContent
                    , options, onClick);
            decorView.addView(tapTargetView, params);
        } catch (Exception e) {
            return false;
        }
        
        return true;
    }
}
