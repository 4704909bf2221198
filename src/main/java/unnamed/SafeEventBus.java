package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import de.greenrobot.event.EventBus;

/**
 * Calls the superclass ء only when 齯 returns true for the subscriber, and logs any Throwable from
 * it instead of rethrowing.
 */
public class SafeEventBus extends EventBus {
	@Override
	public void ء(Object subscriber) {
		if (齯(subscriber)) {
			try {
				super.ء(subscriber);
			} catch (Throwable e) {
				RunLogHelper.logError(BaseApp.getInstance(), "blEventBus.unregister", e, false);
			}
		}
	}

	public static final class EventBusLifecycleObserver implements DefaultLifecycleObserver {
		public final EventBus bus;
		public final Object subscriber;

		/**
		 * Registers itself with the owner's lifecycle here; ڪ then calls bus.ء and 灕 calls bus.襴
		 * for the subscriber.
		 */
		public EventBusLifecycleObserver(EventBusHolder eventBus, Object subscriber, LifecycleOwner owner) {
			this.bus = eventBus;
			this.subscriber = subscriber;
			owner.getLifecycle().蘠(this);
		}

		@Override
		public final void ء(LifecycleOwner owner) {
		}

		@Override
		public final void ڪ(LifecycleOwner owner) {
			bus.ء(subscriber);
		}

		@Override
		public final void ァ(LifecycleOwner owner) {
		}

		@Override
		public final void 欑() {
		}

		@Override
		public final void 灕(LifecycleOwner owner) {
			bus.襴(0, subscriber, false);
		}

		@Override
		public final void 蘠(LifecycleOwner owner) {
		}
	}
}
