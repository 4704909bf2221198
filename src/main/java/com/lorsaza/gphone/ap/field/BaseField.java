/*
 * Wraps one inflated row layout and gives typed commands for its title, summary, second-summary
 * area, right icon, drag handle and dividers, which subclasses fill through the inflate helpers.
 * Row taps reach an OnFieldClickListener only after setOnFieldClickListener installs this object
 * as the view's click handler. Dialog results come back by string id: attachFieldId tags the view
 * and subscribes to the activity lifecycle and the event bus, postResult publishes a
 * DialogResultEvent, and onEventMainThread hands matching extras to onRestoreState. The ON_DESTROY
 * lifecycle callback ends the bus subscription.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv_ext.DragGripView;

import unnamed.DialogResultEvent;
import unnamed.BaseActivity;
import unnamed.EventBusHolder;
import unnamed.ViewFinder;

public abstract class BaseField implements View.OnClickListener, LifecycleObserver {
    protected final View view;
    public final Context context;
    protected final ViewGroup titleContainer;
    protected final TextView summary;
    protected final ViewGroup summary2Container;
    protected final ViewGroup rightIconContainer;
    protected final DragGripView dragHandler;
    protected final View topDivider;
    private final View bottomDivider;
    /**
     * Null until setOnFieldClickListener runs; onClick checks for that before forwarding.
     */
    protected OnFieldClickListener clickListener;

    // View Interface

    public final void showTopDivider() {
        topDivider.setVisibility(View.VISIBLE);
    }

    // Basic Commands

    public void setSummary(String summary) {
        this.summary.setText(summary);
    }

    public final void setSummaryVisible(boolean visible) {
        this.summary.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(boolean enabled) {
        view.setEnabled(enabled);
    }

    public final void setViewVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnFieldClickListener(OnFieldClickListener listener) {
        clickListener = listener;
        // Installing this object as the view's click handler is what makes row taps reach onClick;
        // an override that skips this leaves the row without that handler.
        view.setOnClickListener(this);
    }

    public final void setAllEnabled(boolean enabled) {
        // Unlike setEnabled, which changes only the root view, this changes the title child (if
        // any) and the summary, and leaves the root view as it is.
        View titleView = getTitleChild();
        if (null != titleView) {
            titleView.setEnabled(enabled);
        }
        summary.setEnabled(enabled);
    }

    public interface OnFieldClickListener {
        void onFieldClick(BaseField field);
    }

    public interface OnFieldChangeListener {
        void onFieldChanged(BaseField field);
    }

    // Field ID

    /**
     * Tags the view with an id built from the class name and the given suffix,
     * and subscribes this field to results posted for that id.
     */
    protected final void attachFieldId(String fieldId) {
        // When this check fails, the view gets no tag and nothing is subscribed, so getFieldId
        // stays null and no posted result will match this field.
        if (blBaseGgFrgWnd.IsWndInvalid(context)) {
            return;
        }

        // For example, a ListViewField titled "Mode" gets
        // "com.lorsaza.gphone.ap.field.ListViewField@Mode".
        final String tag = getClass().getName() + "@" + fieldId;
        view.setTag(R.id.filed_id_tag, tag);

        ((BaseActivity) context).getLifecycle().addObserver(this);
        EventBusHolder.Holder.INSTANCE.register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void OnDestroy(final LifecycleOwner source) {
        // The check skips unregister for a field that never registered, such as one whose
        // attachFieldId returned early.
        if (EventBusHolder.Holder.INSTANCE.isRegistered(this)) {
            EventBusHolder.Holder.INSTANCE.unregister(this);
        }
    }

    protected final String getFieldId() {
        // Null until attachFieldId has set the tag.
        return (String) view.getTag(R.id.filed_id_tag);
    }

    /**
     * Every registered field receives every result; only the one whose tag equals event.action
     * restores from it, and nothing runs while the activity is finishing.
     */
    public final void onEventMainThread(final DialogResultEvent event) {
        if (blBaseGgFrgWnd.IsWndInvalid(context)) {
            return;
        }
        // With no tag, getFieldId is null and equals returns false, so the event is ignored;
        // event.action itself must be non-null.
        if (event.action.equals(getFieldId())) {
            onRestoreState(event.extras);
        }
    }

    /**
     * Empty hook for subclasses; it receives the extras of a matching event, the same Bundle given
     * to postResult.
     */
    protected void onRestoreState(final Bundle args) {
    }

    public static void postResult(final String fieldId, final Bundle pairs) {
        // Every field subscribed to the bus receives this event; only the id decides which one
        // reacts.
        EventBusHolder.Holder.INSTANCE.post(new DialogResultEvent(fieldId, pairs));
    }

    // Protected commands

    protected BaseField(Context context, ViewGroup parent, boolean attached) {
        // Inflates with attachToRoot false so the layout gets the parent's layout params without
        // being added, then adds it only when attached is true.
        this(context, LayoutInflater.from(context).inflate(R.layout.field_base_view, parent, false));
        if (attached) {
            parent.addView(view);
        }
    }

    protected BaseField(Context context, View baseView) {
        this.context = context;

        this.view = baseView;

        // Each lookup below expects its id in baseView; the final fields are set once here and
        // never replaced.
        titleContainer = ViewFinder.findView(view, R.id.title_container);

        summary = ViewFinder.findView(view, R.id.summary);

        summary2Container = ViewFinder.findView(view, R.id.summary2_container);

        rightIconContainer = ViewFinder.findView(view, R.id.right_icon_container);

        dragHandler = ViewFinder.findView(view, R.id.drag_handler);

        topDivider = ViewFinder.findView(view, R.id.top_divider);
        bottomDivider = ViewFinder.findView(view, R.id.bottom_divider);
    }

    @Override
    public void onClick(View v) {
        if (null != clickListener) {
            // Passes this field rather than the clicked View, so one listener can serve several
            // fields.
            clickListener.onFieldClick(this);
        }
    }

    final void hideRightIcon() {
        // Only a VISIBLE container is changed; an INVISIBLE one stays INVISIBLE.
        if (rightIconContainer.getVisibility() == View.VISIBLE) {
            rightIconContainer.setVisibility(View.GONE);
        }
    }

    final void hideDragHandler() {
        if (dragHandler.getVisibility() == View.VISIBLE) {
            dragHandler.setVisibility(View.GONE);
        }
    }

    final <E extends View> E getTitleChild() {
        // Returns the last child, cast unchecked to the caller's type; a mismatch shows up as a
        // ClassCastException where the result is assigned.
        if (titleContainer.getChildCount() > 0) {
            return (E) titleContainer.getChildAt(titleContainer.getChildCount() - 1);
        }
        return null;
    }

    final <E extends View> E ensureTitleTextView() {
        if (null == getTitleChild()) {
            // Inflates straight into titleContainer only when it is empty, so repeated calls
            // return the same title view.
            LayoutInflater.from(context).inflate(R.layout.field_title_text_view, titleContainer, true);
        }
        return getTitleChild();
    }

    final <E extends View> E inflateSummary2(final int layoutId) {
        summary2Container.setVisibility(View.VISIBLE);
        LayoutInflater.from(context).inflate(layoutId, summary2Container, true);
        // Each call appends another layout but the first child is always returned, so this suits
        // one call per field.
        if (summary2Container.getChildCount() > 0) {
            return (E) summary2Container.getChildAt(0);
        }
        return null;
    }

    private <E extends View> E getRightIconChild() {
        if (rightIconContainer.getChildCount() > 0) {
            return (E) rightIconContainer.getChildAt(rightIconContainer.getChildCount() - 1);
        }
        return null;
    }

    final <E extends View> E inflateRightIcon(final int layoutId) {
        // Inflates only into an empty container, so a later call with a different layoutId still
        // returns the first icon.
        if (null == getRightIconChild()) {
            LayoutInflater.from(context).inflate(layoutId, rightIconContainer, true);
        }
        return getRightIconChild();
    }
}
