/*
 * Turns touches on a DragSortListView into drags and removals. onTouch feeds events to
 * gestureDetector, whose onDown finds the touched row and its handles. startDrag is then called
 * from onDown, onScroll or onLongPress depending on dragMode: 0 starts on touch-down, 1 after
 * vertical travel past the slop, 2 on long press. Removal is by tap in removeMode 0 or by
 * horizontal swipe in removeMode 1. A swipe ends through flingDetector, which sees events only
 * while a drag runs, or through the release check in onTouch; both read the offset onDragFloatView
 * records.
 */
package unnamed;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mobeta.android.dslv.DragSortListView;

public class DragSortTouchHandler extends com.mobeta.android.dslv.SimpleFloatViewManager implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public final DragSortListView listView;
    public final GestureDetector gestureDetector;
    public final GestureDetector flingDetector;
    public final int touchSlop;
    public final int dragHandleId;
    public final int tapHandleId;
    /**
     * Minimum fling speed, in pixels per second as GestureDetector reports it, for a fling to
     * remove the row being swiped.
     */
    public final float flingVelocityThreshold;
    public final int swipeHandleId;
    public final int removeMode;

    public int touchDownX;
    public int touchDownY;
    public int itemLeftOffset;
    public int itemTopOffset;
    public final int[] locationBuffer;
    /**
     * Horizontal float-view position during a swipe, compared with fractions of the list width
     * when the gesture ends.
     */
    public int slideOffset;
    public boolean tracking;
    public boolean dragStarted;
    public int dragMode;
    public boolean canDrag;
    public int dragPosition;
    public boolean removeEnabled;
    public boolean isRemoving;
    public int swipePosition;
    public int tapPosition;

    public DragSortTouchHandler(DragSortListView listView, int dragHandleId, int dragState, int removeMode, int tapId, int swipeId) {
        super(listView);
        setBackgroundColor(0xFF000000);
        this.dragMode = 0;
        this.canDrag = true;
        this.removeEnabled = false;
        this.isRemoving = false;
        this.dragPosition = -1;
        this.swipePosition = -1;
        this.tapPosition = -1;
        this.locationBuffer = new int[2];
        this.dragStarted = false;
        this.flingVelocityThreshold = 500.0F;
        this.listView = listView;
        this.gestureDetector = new GestureDetector(listView.getContext(), this);
        GestureDetector flingDetector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                DragSortTouchHandler handler = DragSortTouchHandler.this;
                if (handler.removeEnabled) {
                    // A fling removes the row only if the row has not already slid more than a
                    // fifth of the width the other way. With width 1000 the limit is 200, so a
                    // rightward fling at 600 px/s removes the row unless slideOffset is below
                    // -200.
                    int widthThreshold = handler.listView.getWidth() / 5;
                    if (handler.isRemoving) {
                        if (velocityX > handler.flingVelocityThreshold) {
                            if (handler.slideOffset > -widthThreshold) {
                                DragSortListView dslv = handler.listView;
                                dslv.stopDragWithVelocity(true, velocityX);
                            }
                        } else {
                            if (velocityX < -handler.flingVelocityThreshold) {
                                if (handler.slideOffset < widthThreshold) {
                                    DragSortListView dslv = handler.listView;
                                    dslv.stopDragWithVelocity(true, velocityX);
                                }
                            }
                        }
                        // Any fling during a swipe ends the removing state, whether or not the row
                        // was removed.
                        handler.isRemoving = false;
                    }
                }
                return false;
            }
        });
        this.flingDetector = flingDetector;
        // Long press is turned off so this detector reports only flings; the main detector alone
        // handles long press.
        flingDetector.setIsLongpressEnabled(false);
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        this.dragHandleId = dragHandleId;
        this.tapHandleId = tapId;
        this.swipeHandleId = swipeId;
        this.removeMode = removeMode;
        this.dragMode = dragState;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // Only in dragMode 2. The start point is the down position stored by onTouch, made
        // relative to the row through the offsets findItemAtTouch saved.
        if (this.dragPosition != -1 && this.dragMode == 2) {
            this.listView.performHapticFeedback(0);
            startDrag(this.dragPosition, this.touchDownX - this.itemLeftOffset, this.touchDownY - this.itemTopOffset);
        }
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        if (this.removeEnabled) {
            int mode = this.removeMode;
            // Tap removal remembers the row whose tap handle was hit, so onSingleTapUp can remove
            // it.
            if (mode == 0) {
                this.tapPosition = findItemAtTouch(e, this.tapHandleId);
            }
        }
        // A hit also stores the row's left and top, which the touch point given to startDrag is
        // measured from.
        this.dragPosition = findDragHandlePosition(e);
        int position = this.dragPosition;
        if (position != -1) {
            int initMode = this.dragMode;
            if (initMode == 0) {
                startDrag(position, ((int) e.getX()) - this.itemLeftOffset, ((int) e.getY()) - this.itemTopOffset);
            }
        }
        this.isRemoving = false;
        this.tracking = true;
        this.slideOffset = 0;
        // Only swipe removal needs the swipe handle; otherwise -1 keeps the swipe branch of
        // onScroll inactive.
        this.swipePosition = this.removeMode == 1 ? findItemAtTouch(e, this.swipeHandleId) : -1;
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 != null && e2 != null) {
            // Movement is measured from the down event e1 to the current e2, so the slop tests use
            // total displacement, not the per-call distance arguments.
            int x1 = (int) e1.getX();
            int y1 = (int) e1.getY();
            int x2 = (int) e2.getX();
            int y2 = (int) e2.getY();
            int xOffset = x2 - this.itemLeftOffset;
            int yOffset = y2 - this.itemTopOffset;
            if (this.tracking && !this.dragStarted) {
                int dragPos = this.dragPosition;
                if (dragPos != -1 || this.swipePosition != -1) {
                    if (dragPos != -1) {
                        // On a row with a drag handle, vertical travel past the slop starts a drag
                        // in mode 1. Otherwise, outside mode 0, horizontal travel starts a swipe
                        // of swipePosition.
                        if (this.dragMode == 1 && Math.abs(y2 - y1) > this.touchSlop && this.canDrag) {
                            startDrag(this.dragPosition, xOffset, yOffset);
                        } else if (this.dragMode != 0 && Math.abs(x2 - x1) > this.touchSlop && this.removeEnabled) {
                            this.isRemoving = true;
                            startDrag(this.swipePosition, xOffset, yOffset);
                        }
                    } else if (this.swipePosition != -1) {
                        if (Math.abs(x2 - x1) > this.touchSlop && this.removeEnabled) {
                            this.isRemoving = true;
                            startDrag(this.swipePosition, xOffset, yOffset);
                        } else if (Math.abs(y2 - y1) > this.touchSlop) {
                            this.tracking = false;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (this.removeEnabled && this.removeMode == 0 && this.tapPosition != -1) {
            DragSortListView dslv = this.listView;
            // List positions include headers, so the header count is subtracted for removeItem.
            // With two headers, tap position 5 removes item 3.
            int position = this.tapPosition - dslv.getHeaderViewsCount();
            dslv.removeItem(position);
        }
        return true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        DragSortListView dslv = this.listView;
        // While dragging is disabled or the list has taken over the gesture, events are ignored.
        if (!dslv.isDragEnabled() || dslv.listViewIntercepted()) return false;
        this.gestureDetector.onTouchEvent(ev);
        if (this.removeEnabled && this.dragStarted && this.removeMode == 1) {
            this.flingDetector.onTouchEvent(ev);
        }
        // The low byte is the masked action: 0 down, 1 up, 2 move, 3 cancel.
        switch (ev.getAction() & 255) {
            case 0:
                this.touchDownX = (int) ev.getX();
                this.touchDownY = (int) ev.getY();
                break;
            case 1:
                if (this.removeEnabled && this.isRemoving) {
                    int absOffset = this.slideOffset;
                    if (absOffset < 0) {
                        absOffset = -absOffset;
                    }
                    // On release, a swipe that moved more than half the width removes the row.
                    // With width 1000, a slideOffset of -600 gives 600 and removes it.
                    if (absOffset > dslv.getWidth() / 2) {
                        dslv.stopDragWithVelocity(true, 0.0F);
                    }
                }
                // fall through
            case 3:
                // Up, by fall-through, and cancel both clear the swipe and drag flags for the next
                // gesture.
                this.isRemoving = false;
                this.dragStarted = false;
                break;
            case 2:
                break;
            default:
                break;
        }
        // Always false, so the list view still processes every event itself.
        return false;
    }

    @Override
    public final void onDragFloatView(View floatView, Point point, Point touch) {
        if (this.removeEnabled && this.isRemoving) {
            this.slideOffset = point.x;
        }
    }

    public final void startDrag(int itemPosition, int touchX, int touchY) {
        int supportedDirections = 0;
        // The direction flags are 12 for a plain drag, with 3 added while removing. With canDrag
        // false and no removal the flags are 0.
        if (this.canDrag && !this.isRemoving) {
            supportedDirections = 12;
        }
        if (this.removeEnabled && this.isRemoving) {
            supportedDirections |= 3;
        }
        DragSortListView dslv = this.listView;
        // Positions are converted by removing the header count, and dragStarted keeps the list's
        // answer.
        this.dragStarted = dslv.startDrag(itemPosition - dslv.getHeaderViewsCount(), supportedDirections, touchX, touchY);
    }

    public final int findItemAtTouch(MotionEvent ev, int handleId) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        DragSortListView listView = this.listView;
        int touchPos = listView.pointToPosition(x, y);
        int headerCount = listView.getHeaderViewsCount();
        int footerCount = listView.getFooterViewsCount();
        int adapterCount = listView.getCount();
        // Only adapter rows count. With one header, one footer and a count of 10, positions 1
        // through 8 pass.
        if (touchPos != -1 && touchPos >= headerCount && touchPos < adapterCount - footerCount) {
            // getChildAt indexes visible children, hence the offset by the first visible position.
            View itemView = listView.getChildAt(touchPos - listView.getFirstVisiblePosition());
            int rawX = (int) ev.getRawX();
            int rawY = (int) ev.getRawY();
            View handleView;
            // Handle id 0 makes the whole row the handle.
            if (handleId == 0) {
                handleView = itemView;
            } else {
                handleView = itemView.findViewById(handleId);
            }
            if (handleView != null) {
                int[] location = this.locationBuffer;
                handleView.getLocationOnScreen(location);
                int left = location[0];
                // Raw screen coordinates are compared with the handle's screen bounds, exclusive
                // on all four edges.
                if (rawX > left && rawY > location[1] && rawX < handleView.getWidth() + left) {
                    int top = location[1];
                    if (rawY < handleView.getHeight() + top) {
                        this.itemLeftOffset = itemView.getLeft();
                        this.itemTopOffset = itemView.getTop();
                        return touchPos;
                    }
                }
            }
        }
        return -1;
    }

    public int findDragHandlePosition(MotionEvent ev) {
        return findItemAtTouch(ev, this.dragHandleId);
    }
}
