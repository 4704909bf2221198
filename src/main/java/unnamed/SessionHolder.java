/*
 * Closeable wrapper around a coroutine context: close cancels the job held in that context, and
 * getSource returns the same context.
 */
package unnamed;

import java.io.Closeable;
import kotlin.coroutines.CoroutineContext;

public final class SessionHolder implements Closeable, SourceProvider {

    public final CoroutineContext session;

    public SessionHolder(CoroutineContext session) {
        this.session = session;
    }

    @Override
    public void close() {
        DeviceUtils.cancelJob(session, null);
    }

    @Override
    public CoroutineContext getSource() {
        return session;
    }
}
