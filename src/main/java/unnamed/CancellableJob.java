/*
 * Job that can also hand back the CancellationException describing why it was cancelled.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface CancellableJob extends Job {
    CancellationException getCancellationException2();
}
