package unnamed;

public final class Bootstrap {
	/**
	 * Each call posts a fresh Bootstrap event on the shared event bus.
	 */
	public static void register() {
		EventBusHolder.BusHolder.INSTANCE.post(new Bootstrap());
	}
}
