/*
 * Tracks one touch gesture at a time on the list. ACTION_DOWN picks the touched row if the
 * callback allows it. ACTION_MOVE turns a mostly horizontal drag past the slop into a swipe that
 * moves and fades the row, and ACTION_UP either slides the row out or springs it back. A slid-out
 * row goes to performDismiss, which starts the height collapse and queues the row in
 * pendingDismissals. reset clears the gesture state after every UP and CANCEL.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-to-dismiss for the rows of a list: a row dragged or flung sideways slides out, then
 * collapses; when the last running collapse ends (AnimationEndListener) the callback gets the
 * dismissed positions in descending order. Touches are ignored while suspended (set by the
 * list's scroll listener during a touch scroll).
 */
public final class SwipeDismissTouchListener implements View.OnTouchListener {

    /** Decides which rows may be swiped away and removes them. */
    public interface DismissCallback {
        boolean canDismiss(int position);

        /**
         * Positions arrive highest first, so removing them in the given order does not shift the
         * positions still to be removed.
         */
        void onDismiss(int[] reverseSortedPositions);
    }

    /** A row whose collapse is running; sorts by descending position. */
    public static final class PendingDismiss implements Comparable<PendingDismiss> {
        public final int position;
        public final View view;

        public PendingDismiss(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public int compareTo(PendingDismiss other) {
            // The arguments are swapped against natural order, so a sort puts 5 before 2.
            return Integer.compare(other.position, position);
        }
    }

    public final ListView listView;
    public final DismissCallback callback;
    public final List<PendingDismiss> pendingDismissals = new ArrayList<>();
    /** Collapse animations still running. */
    public int pendingCount;
    /**
     * Written by SwipeDismissScrollListener; while true, new downs and moves are ignored.
     */
    public boolean suspended;

    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;
    /**
     * Starts at 1 and is read from the list on each touch while below 2, since the list may not be
     * laid out yet when this listener is built.
     */
    private int viewWidth = 1;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * The slop, with the drag's sign. It is subtracted from the translation, so the row starts
     * moving from 0 at the point where the swipe began.
     */
    private int swipingSlop;
    private VelocityTracker velocityTracker;
    private int downPosition = -1;
    private View downView;

    public SwipeDismissTouchListener(ListView listView, DismissCallback callback) {
        this.listView = listView;
        this.callback = callback;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only a fast fling dismisses without a half-width
        // drag.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (suspended) {
                    return false;
                }
                downView = findChildAt((int) event.getRawX(), (int) event.getRawY());
                if (downView != null) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downPosition = listView.getPositionForView(downView);
                    // Only a dismissable row gets a velocity tracker; without one, MOVE, UP and
                    // CANCEL ignore the gesture.
                    if (downPosition != ListView.INVALID_POSITION && callback.canDismiss(downPosition)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                // Returns false so that the list still handles taps and scrolling that start from
                // this down.
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    break;
                }
                if (downView != null && swiping) {
                    // A cancelled swipe puts the row back in place, fully opaque.
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
            case MotionEvent.ACTION_UP:
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the width dismisses on its own, e.g. 600 px on a 1080 px row
                // (over 540), and the release velocity is not checked.
                if (Math.abs(deltaX) > viewWidth / 2f && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // A fling counts only in the direction of the drag.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityX > 0;
                }
                // The view and position are copied because reset clears the fields before the
                // slide-out ends.
                if (dismiss && downPosition != ListView.INVALID_POSITION) {
                    final View dismissView = downView;
                    final int dismissPosition = downPosition;
                    // Counts this row from the start of its slide-out, before performDismiss
                    // queues it.
                    ++pendingCount;
                    downView.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0)
                            .setDuration(animationTime).setListener(null)
                            .withEndAction(() -> performDismiss(dismissView, dismissPosition));
                } else if (downView != null) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null || suspended) {
                    break;
                }
                velocityTracker.addMovement(event);
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // A swipe needs the horizontal move past the slop and the vertical move under half
                // of it. With slop 24 and dx 40, dy 15 qualifies and dy 25 does not.
                if (Math.abs(dx) > slop && Math.abs(dy) < Math.abs(dx) / 2) {
                    swiping = true;
                    swipingSlop = dx > 0 ? slop : -slop;
                    // Keeps the list and its parents from intercepting the rest of the gesture.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Cancel the list's own handling of this gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(dx - swipingSlop);
                    // Alpha falls linearly with distance and reaches 0 at half the width, e.g. dx
                    // 270 on a 1080 px row gives 0.5.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(dx) / viewWidth)));
                    // Consumes the move so the list does not also act on it.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private View findChildAt(int rawX, int rawY) {
        int[] listViewCoords = new int[2];
        listView.getLocationOnScreen(listViewCoords);
        int x = rawX - listViewCoords[0];
        int y = rawY - listViewCoords[1];
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            // Returns the first child whose hit rectangle holds the point, in the list's
            // coordinates, or null over a gap or outside the list.
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Recycling and nulling the tracker marks that no gesture is in progress for the checks on
     * later events.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    /** Collapses the slid-out row; AnimationEndListener reports it once no collapse is left. */
    private void performDismiss(View dismissView, int dismissPosition) {
        ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        int originalHeight = dismissView.getHeight();
        // The height runs from the row's measured height down to 1, over the same short duration
        // as the slide.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
        animator.addListener(new AnimationEndListener(this, originalHeight));
        animator.addUpdateListener(new HeightAnimationListener(lp, dismissView));
        pendingDismissals.add(new PendingDismiss(dismissPosition, dismissView));
        animator.start();
    }
}
