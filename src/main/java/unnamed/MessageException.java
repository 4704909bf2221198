/*
 * Exception that carries only a message, passed unchanged to ExpressionEvaluatorException.
 */
package unnamed;

public final class MessageException extends ExpressionEvaluatorException {
    public MessageException(final String message) {
        super(message);
    }
}
