/*
 * Helpers for a result held as a plain Object: a success is the value itself, while a failure is
 * wrapped in Failure holding the Throwable. exceptionOf tells them apart with an instanceof test.
 */
package unnamed;

import java.io.Serializable;

public final class Result<T> implements Serializable {

    public static final Throwable exceptionOf(Object result) {
        if (result instanceof Failure) {
            return ((Failure) result).exception;
        } else {
            return null;
        }
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            super();
            this.exception = exception;
        }

        @Override
        public final boolean equals(Object other) {
            // Two failures are equal when ObjectUtils.equal finds their exceptions equal.
            return other instanceof Failure && ObjectUtils.equal(exception, ((Failure) other).exception);
        }

        @Override
        public final int hashCode() {
            return exception.hashCode();
        }

        @Override
        public final String toString() {
            return "Failure(" + exception + ")";
        }
    }
}
