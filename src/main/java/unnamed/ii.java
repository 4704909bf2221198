package unnamed;

/**
 * Holds either a plain value or a failure marker. An hvd value prints as "Closed(cause)", and
 * anything else prints as "Value(...)".
 */
public final class ii<T> {

    /**
     * Shared marker instance, which prints as "Failed".
     */
    public static final aud ڪ = new aud();

    public final Object 蘠;
    


    public ii(Object value) {
        super();


        this.蘠 = value;
    }

    public final boolean equals(Object obj) {
        return obj instanceof ii && esp.蘠(this.蘠, ((ii) obj).蘠);
    }

    public static final class hvd extends aud {
        public final Throwable 蘠;


        public hvd(Throwable cause) {
            super();


            this.蘠 = cause;
        }

        public final boolean equals(Object obj) {
            return obj instanceof hvd && esp.蘠(this.蘠, ((hvd) obj).蘠);
        }

        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Closed").append('(');

            Throwable e = this.蘠;
            sb.append(e).append(')');
            return sb.toString();
        }

        public final int hashCode() {
            Throwable e = this.蘠;
            int result = 0;
            // A null cause hashes to 0, matching the null-value case of the outer class.
            if (e != null) {
                result = e.hashCode();
            }

            return result;
        }
    }

    public static class aud {
        public String toString() {
            return "Failed";
        }
    }

    public final String toString() {
        Object value = this.蘠;
        String result;

        // An hvd is printed as is, without the Value(...) wrapper.
        if (value instanceof hvd) {
            result = value.toString();
        } else {
            result = "Value(" + value + ')';
        }

        return result;
    }

    public final int hashCode() {
        Object value = this.蘠;
        if (value == null) {
            return 0;
        }
        return value.hashCode();
    }
}
