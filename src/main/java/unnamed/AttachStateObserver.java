/*
 * Links an event-bus subscription for one string key to whether a view is attached to a window.
 * bindKey subscribes at once when binding.rootView is attached; otherwise it keeps the key as
 * pending and waits for onViewAttachedToWindow. Detaching moves the current key back to pending
 * and unregisters. While subscribed, dialog result and close events whose key equals currentKey
 * make the bound item restore or update, but only if the view is attached, visible, at least
 * STARTED and its window is valid. A WeakLifecycleObserver, made on the first attached bind,
 * clears the view's tag on destroy.
 */
package unnamed;

import android.view.View;

import androidx.collection.MutableScatterMap;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 视图附加到窗口时按键订阅事件，分离时取消订阅。
 */
public final class AttachStateObserver implements View.OnAttachStateChangeListener {
    /**
     * View tag id that the lifecycle observer clears on the root view when the lifecycle is
     * destroyed.
     */
    public static final int TAG_KEY;
    /**
     * Must be set before bindKey or any event arrives, since every handler reads its view,
     * lifecycle owner and context.
     */
    public ListItemHolder binding;
    /**
     * Makes sure the attach listener is added to the root view only once, even over repeated
     * binds.
     */
    public boolean listening;
    /**
     * Non-null only while subscribed on an attached view; the event handlers compare against it.
     */
    public String currentKey;
    /**
     * Key waiting for the next attach; it is set by bindKey on a detached view and by
     * onViewDetachedFromWindow.
     */
    public String pendingKey;
    public AttachStateObserver.WeakLifecycleObserver lifecycleObserver;

    static {
        new MutableScatterMap<>();
        TAG_KEY = R.id.field_extra_data_tag;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        // After a detach currentKey is null, so any pending key rebinds. An equal pending key is
        // left in place and not rebound.
        String key = pendingKey;
        if (key != null && !ObjectUtils.areEqual(key, currentKey)) {
            pendingKey = null;
            bindKey(key);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        // Keeps the key so the next attach subscribes again.
        pendingKey = currentKey;
        currentKey = null;
        EventBusHolder bus = EventBusHolder.BusHolder.INSTANCE;
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    public final void onEventMainThread(TextWrapper event) {
        ObjectUtils.areEqual(event.text, currentKey);
    }

    public final void onEventMainThread(DialogResultEvent payload) {
        if (ObjectUtils.areEqual(payload.action, currentKey)) {
            View root = binding.rootView;
            // A visibility of 0 is View.VISIBLE; results for a hidden, stopped or invalid window
            // are dropped, not queued.
            if (root.isAttachedToWindow() && binding.rootView.getVisibility() == 0
                    && binding.lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                    && !((AppBaseWnd) binding.context).IsWndInvalid()) {
                // The dialog's extras are handed to the bound item to restore its state.
                binding.onRestoreState(payload.extras);
            }
        }
    }

    public final void onEventMainThread(DialogCloseEvent event) {
        if (ObjectUtils.areEqual(event.text, currentKey)) {
            View root = binding.rootView;
            if (root.isAttachedToWindow() && binding.rootView.getVisibility() == 0
                    && binding.lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                    && !((AppBaseWnd) binding.context).IsWndInvalid()) {
                // A matching close event makes the bound item refresh under the same visibility
                // and lifecycle checks.
                binding.onUpdate();
            }
        }
    }

    /**
     * On a detached view, stores the key and waits for attach. On an attached view, drops any
     * pending key, takes this key as current and registers with the bus once; the attach listener
     * and lifecycle observer are each created once.
     */
    public final void bindKey(String key) {
        View root = binding.rootView;
        if (!root.isAttachedToWindow()) {
            pendingKey = key;
            if (!listening) {
                listening = true;
                binding.rootView.addOnAttachStateChangeListener(this);
            }

        } else {
            if (pendingKey != null) {
                pendingKey = null;
            }

            currentKey = key;
            ((AppBaseWnd) binding.context).IsWndInvalid();
            EventBusHolder bus = EventBusHolder.BusHolder.INSTANCE;
            if (!bus.isRegistered(this)) {
                bus.register(this);
            }

            if (!listening) {
                listening = true;
                binding.rootView.addOnAttachStateChangeListener(this);
            }

            if (lifecycleObserver == null) {
                lifecycleObserver = new AttachStateObserver.WeakLifecycleObserver(this);
            }
        }
    }

    /**
     * Holds its owner only weakly, so the lifecycle doesn't keep the observer and its binding
     * alive. The constructor registers it at once, so binding must already be set.
     */
    public static final class WeakLifecycleObserver implements DefaultLifecycleObserver {
        public final WeakReference<AttachStateObserver> owner;

        public WeakLifecycleObserver(AttachStateObserver attachStateObserver) {
            owner = new WeakReference<>(attachStateObserver);
            attachStateObserver.binding.lifecycleOwner.getLifecycle().addObserver(this);
        }

        @Override
        public final void onStart(LifecycleOwner lifecycleOwner) {
        }

        /**
         * 移除自身观察，并清理关联视图上的标签。
         */
        @Override
        public final void onDestroy(LifecycleOwner lifecycleOwner) {
            // Unregisters first, so this observer gets no further callbacks from this lifecycle.
            lifecycleOwner.getLifecycle().removeObserver(this);
            Reference ref = owner;
            AttachStateObserver observer = (AttachStateObserver) ref.get();
            if (observer != null) {
                if (observer.lifecycleObserver != null) {
                    observer.lifecycleObserver = null;
                }

                // Clears the TAG_KEY tag so the root view no longer refers to the observer.
                observer.binding.rootView.setTag(AttachStateObserver.TAG_KEY, null);
            }

            ref.clear();
        }

        @Override
        public final void onStop(LifecycleOwner lifecycleOwner) {
        }

        @Override
        public final void onPause(LifecycleOwner owner) {
        }

        @Override
        public final void onCreate(LifecycleOwner lifecycleOwner) {
        }

        @Override
        public final void onResume(LifecycleOwner lifecycleOwner) {
        }
    }
}
