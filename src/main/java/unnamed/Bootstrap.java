package unnamed;

public final class Bootstrap {
	/**
	 * Each call registers a fresh Bootstrap instance with the shared event hub.
	 */
	public static void register() {
		EventHub.BusHolder.INSTANCE.register(new Bootstrap());
	}
}
