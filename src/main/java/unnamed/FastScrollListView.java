/*
 * Each touch goes to the helper first. When the helper claims an event, the view returns the
 * helper's handled or scrolling flag instead of the ListView answer. The two callbacks give the
 * helper a way back into the plain ListView handling.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose ACTION_DOWN touches go through its FastScrollHelper, which runs the list's own
 * handling with the fast-scroll track taken away.
 */
public class FastScrollListView extends ListView implements FastScrollHelper.FastScrollListener {
    /**
     * While this is null, every event goes straight to ListView.
     */
    public FastScrollHelper fastScrollHelper;

    public FastScrollListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final FastScrollHelper helper = fastScrollHelper;
        if (helper != null && helper.onInterceptTouchEvent(ev)) {
            return helper.handled;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final FastScrollHelper helper = fastScrollHelper;
        if (helper != null && helper.onTouchEvent(ev)) {
            return helper.scrolling;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onFastScrollIntercept(MotionEvent event) {
        // Calling super reaches the ListView handling without re-entering the override above,
        // which would loop back into the helper.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onFastScrollTouch(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
