/*
 * Abstract base that adds Closeable to CoroutineDispatcherBase and declares no members of its own.
 */
package unnamed;

import java.io.Closeable;

public abstract class CloseableModel extends CoroutineDispatcherBase implements Closeable {
}
