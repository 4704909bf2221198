/*
 * Unchecked Error subclass carrying a message and an optional cause.
 */
package unnamed;

public final class SetupError extends Error {
    public SetupError(String message) {
        super(message);
    }

    public SetupError(String message, Throwable cause) {
        super(message, cause);
    }
}
