/*
 * Wraps one object so that a normal value and a failure marker share a single type. A failure is
 * an instance of the nested Failed class or of its subclass Closed, which also carries a cause.
 * toString, equals and hashCode all work from holder alone.
 */
package unnamed;

/**
 * Holds either a plain value or a failure marker. A Closed value prints as "Closed(cause)", and
 * anything else prints as "Value(...)".
 */
public final class ChannelResult<T> {

    /**
     * Shared Failed marker. Failed does not override equals, so it compares by identity.
     */
    public static final Failed failed = new Failed();

    public final Object holder;
    


    public ChannelResult(Object value) {
        super();


        this.holder = value;
    }

    public final boolean equals(Object obj) {
        return obj instanceof ChannelResult && esp.蘠(this.holder, ((ChannelResult) obj).holder);
    }

    /**
     * Closed is a Failed, so an instanceof Failed check matches it as well. Its hashCode depends
     * only on cause.
     */
    public static final class Closed extends Failed {
        public final Throwable cause;


        public Closed(Throwable cause) {
            super();


            this.cause = cause;
        }

        public final boolean equals(Object obj) {
            return obj instanceof Closed && esp.蘠(this.cause, ((Closed) obj).cause);
        }

        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Closed").append('(');

            Throwable e = this.cause;
            sb.append(e).append(')');
            return sb.toString();
        }

        public final int hashCode() {
            Throwable e = this.cause;
            int result = 0;
            // A null cause hashes to 0, so Closed(null) can be hashed without throwing.
            if (e != null) {
                result = e.hashCode();
            }

            return result;
        }
    }

    public static class Failed {
        public String toString() {
            return "Failed";
        }
    }

    public final String toString() {
        Object value = this.holder;
        String result;

        // A Closed is printed as is, without the Value(...) wrapper.
        if (value instanceof Closed) {
            result = value.toString();
        } else {
            // A plain Failed holder also lands here and prints as "Value(Failed)", and a null
            // holder prints as "Value(null)".
            result = "Value(" + value + ')';
        }

        return result;
    }

    public final int hashCode() {
        Object value = this.holder;
        // A null holder hashes to 0 instead of throwing.
        if (value == null) {
            return 0;
        }
        return value.hashCode();
    }
}
