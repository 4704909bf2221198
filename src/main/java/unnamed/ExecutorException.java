/*
 * Unchecked exception for executor failures; the single-Exception constructor wraps its cause
 * under a fixed message.
 */
package unnamed;

public final class ExecutorException extends RuntimeException {

    public ExecutorException() {
    }

    public ExecutorException(String message) {
        super(message);
    }

    public ExecutorException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExecutorException(Exception e) {
        super("An exception was thrown by an Executor", e);
    }
}
