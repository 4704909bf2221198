/*
 * Checks that a function token takes no parameters and reports any other count as a formatted
 * evaluator error, rethrowing every failure from evaluate unchecked.
 */
package unnamed;

import java.util.Stack;

public final class FunctionEvaluator {

    public final void checkParameterCount(Token fn, final Stack<Token> stack) throws ExpressionEvaluatorException {
        // Both bounds are zero, so only a count of exactly 0 passes; for example, paramCount 2
        // fails, and the message gets "0" as the allowed count and 2 as the actual one.
        if (fn.paramCount >= 0 && fn.paramCount <= 0) {
            return;
        }

        String minMax = String.valueOf(0);
        throw new ExpressionEvaluatorException(ExpressionEvaluatorException.format("error.function_parameter_count", fn.text, minMax, fn.paramCount));
    }

    public final ExprResult evaluate(Token fn, final Stack<Token> stack) {
        try {
            ExpressionEvaluatorException failure = null;
            try {
                try {
                    checkParameterCount(fn, stack);
                } catch (ExpressionEvaluatorException ee) {
                    // The count error is kept aside and thrown after this try, so it skips the
                    // message-wrapping catch below and reaches the caller unchanged.
                    failure = ee;
                }
                if (failure == null) {
                    // reached only when the parameter check passes
                    throw null;
                }
            } catch (Exception e) {
                // An evaluator exception wrapped as a cause is unwrapped and rethrown as is,
                // keeping its original message.
                if (e.getCause() instanceof ExpressionEvaluatorException) {
                    throw (ExpressionEvaluatorException)e.getCause();
                }
                // Message fallback order is the exception's own message, then its cause's message,
                // then the cause's toString, so the wrapped error always carries text.
                String msg = e.getMessage();
                if (msg == null) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    msg = cause.getMessage();
                    if (msg == null) {
                        msg = cause.toString();
                    }
                }
                throw new ExpressionEvaluatorException(msg, e);
            }
            throw failure;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
