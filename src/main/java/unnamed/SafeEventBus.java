package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import de.greenrobot.event.EventBus;

/**
 * Calls the superclass unregister only when isRegistered returns true for the subscriber, and logs
 * any Throwable from it instead of rethrowing.
 */
public class SafeEventBus extends EventBus {
	@Override
	public synchronized void unregister(Object subscriber) {
		if (isRegistered(subscriber)) {
			try {
				super.unregister(subscriber);
			} catch (Throwable e) {
				RunLogHelper.logError(BaseApp.getInstance(), "blEventBus.unregister", e, false);
			}
		}
	}

	public static final class EventBusLifecycleObserver implements DefaultLifecycleObserver {
		public final EventBus bus;
		public final Object subscriber;

		/**
		 * Registers itself with the owner's lifecycle here; onDestroy then calls bus.unregister and
		 * onCreate calls bus.register for the subscriber.
		 */
		public EventBusLifecycleObserver(EventBusHolder eventBus, Object subscriber, LifecycleOwner owner) {
			this.bus = eventBus;
			this.subscriber = subscriber;
			owner.getLifecycle().addObserver(this);
		}

		@Override
		public final void onStart(LifecycleOwner owner) {
		}

		@Override
		public final void onDestroy(LifecycleOwner owner) {
			bus.unregister(subscriber);
		}

		@Override
		public final void onStop(LifecycleOwner owner) {
		}

		@Override
		public final void onPause(LifecycleOwner owner) {
		}

		@Override
		public final void onCreate(LifecycleOwner owner) {
			bus.register(subscriber);
		}

		@Override
		public final void onResume(LifecycleOwner owner) {
		}
	}
}
