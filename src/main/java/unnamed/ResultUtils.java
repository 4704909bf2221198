package unnamed;

/**
 * The name the suspend lambdas use for ResultThrower.
 */
public final class ResultUtils {
    private ResultUtils() {
    }

    /** Throws the exception held by a failed result; any other value returns silently. */
    public static void throwIfError(Object result) {
        ResultThrower.throwIfError(result);
    }
}
