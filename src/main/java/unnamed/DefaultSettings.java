package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/**
 * Exposes the default, unconfined and IO dispatchers as constants. Instances hold no state.
 */
public final class DefaultSettings {
	public static final CoroutineDispatcher defaultCodec = Dispatchers.getDefault();
	public static final CoroutineDispatcher defaultFormat = Dispatchers.getUnconfined();
	public static final CoroutineDispatcher defaultPolicy = Dispatchers.getIO();
	
	public DefaultSettings() {
	}
}
