/*
 * Draws RecyclerView dividers with the drawable supplied by DividerItemDecoration. Each divider
 * sits inside the trailing edge of a child's decorated bounds and moves with the child's
 * translation. When reverseLayout is set, the loop skips the last child. One shared Rect receives
 * the bounds of each child in turn, so drawing must stay on a single thread.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public final class DividerDecoration extends DividerItemDecoration {
    public final int orientation;
    /**
     * Scratch rectangle that is overwritten for every child instead of allocating one per draw
     * pass.
     */
    public final Rect bounds = new Rect();
    // when set, no divider is drawn after the last child
    public boolean reverseLayout = false;

    @Override // androidx.recyclerview.widget.DividerItemDecoration
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        Drawable drawable;
        // Nothing is drawn until a layout manager is attached and a divider drawable exists.
        if (recyclerView.getLayoutManager() != null && (drawable = getDrawable()) != null) {
            int paddingRight;
            int paddingLeft;
            // 1 is DividerItemDecoration.VERTICAL, which gives horizontal lines under each row.
            // Any other value takes the vertical-line branch below.
            if (this.orientation == 1) {
                canvas.save();
                // When the list clips to padding, the canvas is clipped to the padded area and the
                // line spans only the inner width. Otherwise the line runs the full width.
                if (recyclerView.getClipToPadding()) {
                    paddingLeft = recyclerView.getPaddingLeft();
                    paddingRight = recyclerView.getWidth() - recyclerView.getPaddingRight();
                    canvas.clipRect(paddingLeft, recyclerView.getPaddingTop(), paddingRight, recyclerView.getHeight() - recyclerView.getPaddingBottom());
                } else {
                    paddingLeft = 0;
                    paddingRight = recyclerView.getWidth();
                }
                // Index of the last child to draw. With 5 children the loop covers 0..4, or 0..3
                // when reverseLayout is set.
                int childCount = recyclerView.getChildCount() - 1;
                if (this.reverseLayout) {
                    childCount--;
                }
                for (int i = 0; i <= childCount; i++) {
                    View childAt = recyclerView.getChildAt(i);
                    recyclerView.getDecoratedBoundsWithMargins(childAt, this.bounds);
                    // The line ends at the child's decorated bottom plus its rounded Y
                    // translation, so a row being animated carries its divider along. The line
                    // extends upward by the drawable's intrinsic height.
                    int roundFloat = AppUtils.roundFloat(childAt.getTranslationY()) + this.bounds.bottom;
                    drawable.setBounds(paddingLeft, roundFloat - drawable.getIntrinsicHeight(), paddingRight, roundFloat);
                    drawable.draw(canvas);
                }
                canvas.restore();
                return;
            }
            // Column layout: this mirrors the branch above using heights, X translation and the
            // right edge.
            canvas.save();
            int paddingTop;
            if (recyclerView.getClipToPadding()) {
                paddingTop = recyclerView.getPaddingTop();
                paddingRight = recyclerView.getHeight() - recyclerView.getPaddingBottom();
                canvas.clipRect(recyclerView.getPaddingLeft(), paddingTop, recyclerView.getWidth() - recyclerView.getPaddingRight(), paddingRight);
            } else {
                paddingTop = 0;
                paddingRight = recyclerView.getHeight();
            }
            // The paddingLeft variable is reused here as the index of the last child to draw.
            paddingLeft = recyclerView.getChildCount() - 1;
            if (this.reverseLayout) {
                paddingLeft--;
            }
            for (int i2 = 0; i2 <= paddingLeft; i2++) {
                View childAt2 = recyclerView.getChildAt(i2);
                recyclerView.getDecoratedBoundsWithMargins(childAt2, this.bounds);
                // The divider's right edge is the decorated right bound plus the rounded X
                // translation. It is drawn leftward by the drawable's intrinsic width.
                int roundFloat2 = AppUtils.roundFloat(childAt2.getTranslationX()) + this.bounds.right;
                drawable.setBounds(roundFloat2 - drawable.getIntrinsicWidth(), paddingTop, roundFloat2, paddingRight);
                drawable.draw(canvas);
            }
            canvas.restore();
        }
    }

    public DividerDecoration(FragmentActivity fragmentActivity, int i) {
        // The base reads the theme's listDivider drawable and rejects other orientations.
        super(fragmentActivity, i);
        // Kept so that onDraw can choose between the row and column branches.
        this.orientation = i;
    }
}
