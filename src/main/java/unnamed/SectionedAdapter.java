/*
 * RecyclerView adapter that sorts positions into header, body and footer view types 0, 2000 and
 * 1000. Body holders come from createHeaderHolder, and binding hands onBindItem a body-relative
 * position. Each holder is stored as a tag on its itemView, so the shared onClick can recover it.
 * A body click while sectionHost is set formats the item and writes the text into the target's
 * edit text, replacing the selection. DividerDecoration draws the theme's list divider after each
 * visible child, stopping at the last position and optionally at the footer.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsaza.gphone.ap.variable.EditTextWithPhraseWnd;
import com.lorsaza.gphone.aprofile.R;

/**
 * RecyclerView adapter split into header, body and footer positions. getItemCount sets headerCount to 0 and
 * bodyCount from getBodyCount, so positions are body items up to bodyCount.
 */
public abstract class SectionedAdapter<VH extends SectionedAdapter.SectionViewHolder>
        extends RecyclerView.Adapter implements View.OnClickListener
{
    /**
     * Set to true on each onCreateViewHolder call.
     */
    public boolean created;
    /**
     * When non-null, body rows are clickable. onClick casts it to ClickableSectionedAdapter, so it
     * must be one.
     */
    public SectionHost<VH> sectionHost;
    public int headerCount, bodyCount;

    public abstract static class SectionViewHolder
            extends RecyclerView.ViewHolder
    {
        public SectionViewHolder(View itemView) {
            super(itemView);
        }
    }


    public interface SectionHost<VH> {
    }

	/**
	 * Factory for body holders. Its result is later cast to SectionViewHolder and the VH type in
	 * onClick and onBindViewHolder.
	 */
	public abstract EditTextWithPhraseWnd.PhraseItemHolder createHeaderHolder(RecyclerView parent);
    public abstract int getBodyCount();
    public abstract void onBindItem(VH holder, int position);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        created = true;

        // 表头和表尾没有对应的 holder
        RecyclerView.ViewHolder r;
        // Types 2000 to 2999 (body items, per getItemViewType) get a holder from createHeaderHolder. Types below
        // 0 or from 3000 up throw IllegalStateException.
        if (viewType < 0 || viewType >= 1000) {
            if (viewType >= 1000 && viewType < 2000) {
                r = null;
            } else if (viewType >= 2000 && viewType < 3000) {
                r = createHeaderHolder((RecyclerView) parent);
            } else {
                throw new IllegalStateException();
            }
        } else {
            r = null;
        }
        // The tag lets onClick find the holder from the clicked view; this adapter is the click
        // listener for every row it creates.
        r.itemView.setTag(R.id.bl_hfrva_tag_view_holder, r);
        r.itemView.setOnClickListener(this);
        return r;
    }

    @Override
    public final void onClick(View v) {
        // Views without the holder tag are ignored.
        SectionViewHolder holder = (SectionViewHolder) v.getTag(R.id.bl_hfrva_tag_view_holder);
        if (holder == null)
            return;

        int type = holder.getItemViewType();
        int position = holder.getBindingAdapterPosition();
        // A negative position (no binding position, e.g. while the item is being removed) is
        // ignored.
        if (position < 0)
            return;
        // Bounds are checked against a fresh getBodyCount, so a click on a row the data no longer
        // has does nothing.
        if (sectionHost != null
                && type >= 2000 && type < 3000
                && position >=0 && position < getBodyCount()) {
            ClickableSectionedAdapter.OnItemClickListener callback =
                    ((ClickableSectionedAdapter)sectionHost).itemClickListener;

            if (callback != null) {
                ClickableSectionedAdapter thisAdapter = (ClickableSectionedAdapter) this;
				// The listener must be a TargetCallback whose target is the EditTextWithPhraseWnd
				// receiving the text; the adapter must be a PhraseListAdapter.
				EditTextWithPhraseWnd target = (EditTextWithPhraseWnd) ((androidx.core.view.inputmethod.TargetCallback) callback).target;
				EditTextWithPhraseWnd.PhraseItemHolder pholder = (EditTextWithPhraseWnd.PhraseItemHolder) holder;
				String text = ((EditTextWithPhraseWnd.PhraseListAdapter) thisAdapter).formatItem(position);
                // A null or empty formatted item inserts nothing.
                if (text == null || text.length() == 0)
                    return;
                {
                    // Selection ends can be -1 when there is no selection; clamping to 0 inserts
                    // at the start in that case.
                    int selBegin = Math.max(0, target.getEditText().getSelectionStart());
                    int selEnd = Math.max(0, target.getEditText().getSelectionEnd());
                    Editable text1 = target.getEditText().getText();
                    // min and max order the ends, so a backward selection from 7 to 3 replaces
                    // characters 3 to 7 with the item text.
                    text1.replace(Math.min(selBegin, selEnd), Math.max(selBegin, selEnd), text, 0, text.length());
                }
            }
        }
    }

    // 0 为表头，2000 为内容项，1000 为表尾
    @Override
    public final int getItemViewType(int position) {
        // With headerCount 0 and bodyCount 3, positions 0 to 2 give 2000 and position 3 would give
        // 1000.
        if (headerCount > 0 && position < headerCount) {
            return 0;
        } else if (bodyCount > 0 && position - headerCount < bodyCount) {
            return 2000;
        } else {
            return 1000;
        }
    }

    @Override
    public final int getItemCount() {
        // Counts are refreshed on every call, and getItemViewType and onBindViewHolder read the values from the latest call.
        headerCount = 0;
        bodyCount = getBodyCount();
        return headerCount + bodyCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder r, int position) {
        SectionViewHolder holder = (SectionViewHolder) r;
        View view = holder.itemView;

        // Header and footer rows are never clickable; body rows only when a host is set.
        if (headerCount > 0 && position < headerCount) {
            view.setClickable(false);
        } else if (bodyCount > 0 && position - headerCount < bodyCount) {
            view.setClickable(sectionHost != null);
            // Subtracts headerCount so onBindItem gets the index within the body, e.g. adapter
            // position 5 with 2 headers is body item 3.
            onBindItem((VH) holder, position - headerCount);
        } else {
            view.setClickable(false);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((SectionViewHolder) holder).getBindingAdapterPosition();
    }
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ((SectionViewHolder) holder).getBindingAdapterPosition();
    }
    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((SectionViewHolder) holder).getBindingAdapterPosition();
    }


    /**
     * Item decoration that draws the theme's listDivider between rows of a SectionedAdapter,
     * vertically (1) or horizontally (0).
     */
    public static final class DividerDecoration
            extends RecyclerView.ItemDecoration
    {
        /**
         * Single theme attribute, read at index 0 in the constructor.
         */
        public static final int[] ATTRS = new int[]{
                android.R.attr.listDivider};

        public final int orientation;

        public final Drawable divider;
        public final Rect tempRect = new Rect();
        public boolean skipFooter;

        public DividerDecoration(Context context, int orientation) {
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            divider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
            // Only 0 and 1 are accepted; the attributes are read and recycled before this check,
            // so a bad value still releases them.
            if (orientation != 0 && orientation != 1) {
                throw new IllegalArgumentException(
                        "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
            }
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (orientation == 1) {
                // Reserves the divider's height below each item (vertical) or its width to the
                // right (horizontal); drawing fills that same gap.
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            if (parent.getLayoutManager() == null) {
                return;
            }

            // The attached adapter must be a SectionedAdapter; with none attached nothing is
            // drawn.
            SectionedAdapter adapter = (SectionedAdapter) parent.getAdapter();
            if (adapter == null)
                return;

            if (orientation == 1) {
                drawVertical(c, parent, adapter);
            } else {
                drawHorizontal(c, parent, adapter);
            }
        }

        private void drawVertical(Canvas canvas, RecyclerView parent, SectionedAdapter adapter) {
            final int left;
            final int right;

            canvas.save();
            // With padding clipping on, dividers span only the padded content area and the canvas
            // is clipped to it; otherwise they span the full width.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                canvas.clipRect(left, parent.getPaddingTop(), right,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            // totalRows calls getItemCount, which also refreshes the adapter's headerCount and bodyCount.
            int displayedRows = adapter.getBodyCount();
            int totalRows = adapter.getItemCount();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                // No divider follows the last position, e.g. with 5 items none is drawn under
                // position 4. With skipFooter, drawing also stops at the first position past the
                // body. break ends the loop for all later children too.
                if (position == totalRows - 1
                        || (skipFooter && position >= displayedRows)) // skip footer view
                    break;
                parent.getDecoratedBoundsWithMargins(child, tempRect);
                // Adding translationY keeps the divider attached to an item while it animates.
                final int bottom = tempRect.bottom + Math.round(child.getTranslationY());
                // The divider sits at the bottom of the decorated bounds, in the gap that
                // getItemOffsets reserved.
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            canvas.restore();
        }

        private void drawHorizontal(Canvas canvas, RecyclerView parent, SectionedAdapter adapter) {
            final int top;
            final int bottom;

            canvas.save();
            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                canvas.clipRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }

            int displayedRows = adapter.getBodyCount();
            int totalRows = adapter.getItemCount();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == totalRows - 1
                        || (skipFooter && position >= displayedRows)) // skip footer view
                    break;
                parent.getDecoratedBoundsWithMargins(child, tempRect);
                // Same as the vertical case along x: the divider fills the width reserved at each
                // item's right edge and follows translationX.
                final int right = tempRect.right + Math.round(child.getTranslationX());
                final int left = right - divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            canvas.restore();
        }
    }

}
