/*
 * Rethrows the exception held by a failed result, unwrapped and undeclared, and otherwise does
 * nothing.
 */
package unnamed;

public final class ResultThrower {
    public static final void throwIfError(Object $this$throwIfError) {
        if ($this$throwIfError instanceof Result.Failure) {
            // Fixing the type argument as RuntimeException lets checked exceptions pass the
            // compiler.
            ResultThrower.<RuntimeException>sneakyThrow(((Result.Failure) $this$throwIfError).exception);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
