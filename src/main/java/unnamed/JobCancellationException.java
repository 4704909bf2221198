/*
 * A cancellation exception that records the job being cancelled. Two instances are equal when
 * their message, job and cause are equal, and hashCode is built from the same three values. Stack
 * capture is skipped.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancellationException extends CancellationException {
    public final transient Job job;

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof JobCancellationException) {
            JobCancellationException exception = (JobCancellationException) other;
            // Equality ignores the stack trace, so two exceptions raised at different places for
            // the same job, message and cause are equal.
            return ObjectUtils.areEqual(exception.getMessage(), this.getMessage()) && ObjectUtils.areEqual(exception.job, this.job) && ObjectUtils.areEqual(exception.getCause(), this.getCause());
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int i = this.getMessage().hashCode();
        // The hash is ((message * 31 + job) * 31) plus the cause's hash, or plus 0 when there is
        // no cause; for example, a message hash of 1, a job hash of 2 and no cause give 1023.
        i = (i * 31 + this.job.hashCode()) * 31;
        Throwable cause = this.getCause();
        i += cause != null ? cause.hashCode() : 0;
        return i;
    }

    @Override
    public final String toString() {
        return super.toString() + "; job=" + this.job;
    }

    @Override
    public final Throwable fillInStackTrace() {
        // An empty stack trace is kept, so nothing is captured each time the exception is built.
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }

    public JobCancellationException(String message, Throwable cause, Job job) {
        super(message);
        this.job = job;
        // The cause is set only when it is non-null; otherwise it stays unset, so getCause returns
        // null.
        if (cause != null) {
            this.initCause(cause);
        }

    }
}
