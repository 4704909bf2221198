/*
 * Cancellation exception carrying its Job; the field is transient, so serialization drops it.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancellationException2 extends CancellationException {

    public final transient Job job;

    public JobCancellationException2(String message, Job job) {
        super(message);
        this.job = job;
    }
}
