/*
 * Base holder for list rows. It finds the title, summary, secondary content, right icon, drag
 * handle and divider views in a row layout, and its helpers show, hide or inflate into them. The
 * root view keeps one AttachStateObserver under AttachStateObserver.TAG_KEY, rebound to whichever
 * holder currently wraps the view. recordOnce and recordOnceWithIndex build a key from a scope and
 * that holder's class name, and pass it to the observer only when it changes. setClickListener
 * makes the holder the view's click listener and forwards clicks to the OnItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;
import com.mobeta.android.dslv_ext.DragGripView;

public abstract class ListItemHolder implements View.OnClickListener {
    public final ViewGroup contentContainer;
    public final Context context;
    public final DragGripView dragHandle;
    public final LifecycleOwner lifecycleOwner;
    public OnItemClickListener listener;
    public final View rootView;
    public final ViewGroup rightIconContainer;
    public final TextView summaryView;
    public final View topDivider;
    public final AttachStateObserver tagHolder;
    public final ViewGroup titleContainer;

    public interface ItemActionListener {
        void onItemAction(ListItemHolder itemHolder, int which);

        void onItemDismiss(ListItemHolder itemHolder);
    }

    public interface ItemCallback {
        void onItemChanged(ListItemHolder itemHolder);
    }

    public interface OnItemClickListener {
        void onItemClick2(ListItemHolder listItemHolder);
    }

    public ListItemHolder(Context context, LifecycleOwner lifecycleOwner, View rootView) {
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        this.rootView = rootView;
        // Reuse the observer stored on the view, rebinding it to this holder
        int tagKey = AttachStateObserver.TAG_KEY;
        Object tag = rootView.getTag(tagKey);
        AttachStateObserver observer;
        // A recycled row view already carries an observer, which is reused so that its recorded
        // key survives rebinding by the same holder.
        if (tag instanceof AttachStateObserver) {
            observer = (AttachStateObserver) tag;
            // The bound key is cleared only when the view moves to a different holder; rebinding the
            // same holder keeps it.
            if (observer.binding != this) {
                observer.binding = this;
                observer.currentKey = null;
            }
        } else {
            // First holder on this view: the new observer is stored on the view, so any later
            // holder wrapping it finds and shares it.
            observer = new AttachStateObserver();
            observer.binding = this;
            rootView.setTag(tagKey, observer);
        }
        this.tagHolder = observer;
        // The row layout is expected to contain these ids; the found views are kept for the
        // helpers below.
        this.titleContainer = (ViewGroup) ViewFinder.findView(rootView, R.id.title_container);
        this.summaryView = (TextView) ViewFinder.findView(rootView, R.id.summary);
        this.contentContainer = (ViewGroup) ViewFinder.findView(rootView, R.id.summary2_container);
        this.rightIconContainer = (ViewGroup) ViewFinder.findView(rootView, R.id.right_icon_container);
        this.dragHandle = (DragGripView) ViewFinder.findView(rootView, R.id.drag_handler);
        this.topDivider = ViewFinder.findView(rootView, R.id.top_divider);
        ViewFinder.findView(rootView, R.id.bottom_divider);
    }

    public void onRestoreState(Bundle args) {
    }

    public void onUpdate() {
    }

    public void setItemEnabled(boolean enabled) {
        this.rootView.setEnabled(enabled);
    }

    public void setClickListener(OnItemClickListener listener) {
        // Only the latest listener receives clicks, because the holder itself is the view's single
        // click listener.
        this.listener = listener;
        this.rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (this.listener != null) {
            this.listener.onItemClick2(this);
        }
    }

    public final <E extends View> E getLastTitleChild() {
        // Returns the last title child cast to the caller's type, or null when the container is
        // empty. A mismatched type fails with ClassCastException at the caller.
        if (this.titleContainer.getChildCount() > 0) {
            return (E) this.titleContainer.getChildAt(this.titleContainer.getChildCount() - 1);
        }
        return null;
    }

    public final void setSummaryVisible(boolean visible) {
        // 0 is View.VISIBLE and 8 is View.GONE.
        this.summaryView.setVisibility(visible ? 0 : 8);
    }

    public void setSummary(String summary) {
        this.summaryView.setText(summary);
    }

    public final <E extends View> E inflateSummary2(int resId) {
        // Each call shows the container and appends the new layout, but returns the first child.
        // Only the first call gets the view it inflated; later calls add more children and still
        // return the first one.
        this.contentContainer.setVisibility(0);
        LayoutInflater.from(this.context).inflate(resId, this.contentContainer, true);
        if (this.contentContainer.getChildCount() > 0) {
            return (E) this.contentContainer.getChildAt(0);
        }
        return null;
    }

    public final <E extends View> E inflateRightIcon(int resId) {
        // Inflation happens only when the container is empty. Later calls return the existing last
        // child and ignore their resId.
        if ((this.rightIconContainer.getChildCount() > 0 ? this.rightIconContainer.getChildAt(this.rightIconContainer.getChildCount() - 1) : null) == null) {
            LayoutInflater.from(this.context).inflate(resId, this.rightIconContainer, true);
        }
        if (this.rightIconContainer.getChildCount() > 0) {
            return (E) this.rightIconContainer.getChildAt(this.rightIconContainer.getChildCount() - 1);
        }
        return null;
    }

    public final void hideDragHandle() {
        // 0 is View.VISIBLE, so only a visible handle is hidden.
        if (this.dragHandle.getVisibility() == 0) {
            dragHandle.setVisibility(View.GONE);
        }
    }

    public final void hideRightIcon() {
        if (this.rightIconContainer.getVisibility() == 0) {
            this.rightIconContainer.setVisibility(View.GONE);
        }
    }

    public final void showTopDivider() {
        this.topDivider.setVisibility(View.VISIBLE);
    }

    public final void recordOnce(String scope) {
        AttachStateObserver tagHolder = this.tagHolder;
        String attachKey = scope + "@" + tagHolder.binding.getClass().getName();
        // Only a changed key reaches bindKey, so repeat calls with the same scope from the same
        // holder class do nothing.
        if (!ObjectUtils.areEqual(attachKey, tagHolder.currentKey)) {
            tagHolder.bindKey(attachKey);
        }
    }

    public final void recordOnceWithIndex(int index, String scope) {
        AttachStateObserver tagHolder = this.tagHolder;
        String attachKey = scope + "#" + index + "@" + tagHolder.binding.getClass().getName();
        if (!ObjectUtils.areEqual(attachKey, tagHolder.currentKey)) {
            tagHolder.bindKey(attachKey);
        }
    }

    public static void postEvent(String action, Bundle params) {
        int tagKey = AttachStateObserver.TAG_KEY;
        // Events go to the single EventBusHolder instance.
        EventBusHolder.BusHolder.INSTANCE.post(new DialogResultEvent(action, params));
    }
}
