package unnamed;

import androidx.lifecycle.LifecycleOwner;

import de.greenrobot.event.EventBus;

/**
 * The app's single event bus (a SafeEventBus). Every holder below hands out the same instance,
 * so what one part posts reaches the subscribers that another part registered.
 */
public final class EventBusHolder extends SafeEventBus {
	/** Read by callers only to make sure the bus exists; nothing changes it. */
	public static int counter;

	public static final class BusHolder {
		public static final EventBusHolder INSTANCE = new EventBusHolder();
	}

	public static final class Holder {
		public static final EventBusHolder INSTANCE = BusHolder.INSTANCE;
		public static final EventBus bus = BusHolder.INSTANCE;
	}

	public static final class InstanceHolder {
		public static final EventBus bus = BusHolder.INSTANCE;
	}

	/**
	 * Subscribes owner to the bus for as long as its lifecycle runs: the observer registers it
	 * when the owner starts and unregisters it when the owner goes away.
	 */
	public static void register(LifecycleOwner owner) {
		new SafeEventBus.EventBusLifecycleObserver(BusHolder.INSTANCE, owner, owner);
	}

	public static void registerDefault(LifecycleOwner owner) {
		register(owner);
	}
}
