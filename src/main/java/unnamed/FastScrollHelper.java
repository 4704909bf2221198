/*
 * Lets an AbsListView that implements FastScrollListener run its own handling of a fast-scroll
 * touch while the platform fast scroller's track is temporarily removed. The constructor resolves
 * the private fast scroller field of AbsListView once, shared by all instances. On each
 * ACTION_DOWN the helper fetches the scroller through getFastScroller, which resolves the track
 * field again whenever the scroller instance changes. It then clears the track with
 * takeTrackDrawable, calls the listener and puts the saved track value back.
 */
package unnamed;

import android.view.MotionEvent;
import android.widget.AbsListView;

import java.lang.reflect.Field;

public final class FastScrollHelper {
    /**
     * Stays null when no fast scroller field can be found, which turns both touch methods into
     * no-ops returning false.
     */
    public static Field fastScrollerField;
    /**
     * Set before the lookup starts, so a failed lookup is not retried by later instances.
     */
    public static boolean reflectionInitialized;
    public final AbsListView view;
    public Field trackDrawableField; // mTrackDrawable or mHasTrackImage of the fast scroller
    public Object cachedScroller;  // Last fast scroller instance the track field was looked up for
    public boolean handled;
    public boolean scrolling;

    public interface FastScrollListener {
        boolean onFastScrollIntercept(MotionEvent event);

        boolean onFastScrollTouch(MotionEvent event);
    }

    public FastScrollHelper(AbsListView absListView) {
        this.view = absListView;
        if (!reflectionInitialized) {
            reflectionInitialized = true;
            try {
                try {
                    Field declaredField = AbsListView.class.getDeclaredField("mFastScroller");
                    fastScrollerField = declaredField;
                    declaredField.setAccessible(true);
                } catch (NoSuchFieldException unused) {
                    try {
                        if (DeviceInfoUtils.isAndroid10OrNewer()) {
                            if (ReflectUtil.isSupported()) {
                                ReflectUtil.exemptHiddenApis();
                                fastScrollerField = AbsListView.class.getDeclaredField("mFastScroll");
                            } else {
                                fastScrollerField = null;
                            }
                        } else {
                            fastScrollerField = AbsListView.class.getDeclaredField("mFastScroll");
                        }
                        Field field = fastScrollerField;
                        if (field != null) {
                            field.setAccessible(true);
                        }
                    } catch (NoSuchFieldException unused2) {
                        fastScrollerField = null;
                    }
                }
            } catch (Exception unused3) {
            }
        }
    }

    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        AbsListView absListView = this.view;
        // Acts only on ACTION_DOWN (masked action 0), and casts the view to FastScrollListener, so
        // the view must implement that interface.
        if (absListView.isFastScrollEnabled() && fastScrollerField != null && ev != null && ev.getActionMasked() == 0) {
            Object fastScroller = getFastScroller();
            if (fastScroller != null) {
                Object trackDrawable = takeTrackDrawable(fastScroller);
                if (trackDrawable != null) {
                    // The callback runs while the track is cleared; the saved value is written
                    // back right after, whatever the callback returned.
                    this.handled = ((FastScrollListener) absListView).onFastScrollIntercept(ev);
                    Field field = this.trackDrawableField;
                    if (field != null) {
                        try {
                            field.set(fastScroller, trackDrawable);
                        } catch (Exception unused) {
                        }
                    }
                    // True means a track was present and the callback ran, not that the callback
                    // handled the event; its own answer is kept in handled.
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        AbsListView absListView = this.view;
        if (absListView.isFastScrollEnabled() && fastScrollerField != null && event != null && event.getActionMasked() == 0) {
            Object fastScroller = getFastScroller();
            if (fastScroller != null) {
                Object trackDrawable = takeTrackDrawable(fastScroller);
                if (trackDrawable != null) {
                    // Same sequence as onInterceptTouchEvent, with the listener's answer stored in
                    // scrolling.
                    this.scrolling = ((FastScrollListener) absListView).onFastScrollTouch(event);
                    Field field = this.trackDrawableField;
                    if (field != null) {
                        try {
                            field.set(fastScroller, trackDrawable);
                        } catch (Exception unused) {
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public final Object getFastScroller() {
        Object obj = null;
        try {
            obj = fastScrollerField.get(this.view);
        } catch (Exception unused) {
        }
        // The track field is resolved per scroller and reused until the view holds a different
        // scroller instance, including a change to or from null.
        if (this.cachedScroller != obj) {
            this.cachedScroller = obj;
            if (obj != null) {
                try {
                    // Tries mTrackDrawable first and falls back to mHasTrackImage;
                    // takeTrackDrawable clears the field according to the value it finds there.
                    Field declaredField = obj.getClass().getDeclaredField("mTrackDrawable");
                    declaredField.setAccessible(true);
                    this.trackDrawableField = declaredField;
                } catch (NoSuchFieldException unused2) {
                    try {
                        Field declaredField2 = obj.getClass().getDeclaredField("mHasTrackImage");
                        declaredField2.setAccessible(true);
                        this.trackDrawableField = declaredField2;
                    } catch (NoSuchFieldException unused3) {
                        this.trackDrawableField = null;
                    }
                }
            } else {
                this.trackDrawableField = null;
            }
        }
        return obj;
    }

    // Clears the track value on the scroller and returns the previous one, or null if there was no track
    public final Object takeTrackDrawable(Object obj) {
        // For a Boolean value, true is set to false and Boolean.TRUE returned, while false returns
        // null. Any other value is set to null and returned, so a null track also yields null. A
        // reflection failure yields null, which callers treat as no track.
        if (this.trackDrawableField == null) {
            return null;
        }
        try {
            Object obj2 = this.trackDrawableField.get(obj);
            if (obj2 instanceof Boolean) {
                if (!((Boolean) obj2).booleanValue()) {
                    return null;
                }
                this.trackDrawableField.set(obj, Boolean.FALSE);
            } else {
                this.trackDrawableField.set(obj, null);
            }
            return obj2;
        } catch (Exception unused) {
            return null;
        }
    }
}
