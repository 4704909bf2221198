/*
 * Holds one static token and one static flags object with a single enabled switch.
 */
package unnamed;

public final class SharedState {
    public static Token token;
    public static Flags flags;

    public static final class Flags {
        public boolean enabled;
    }

    public static final class Token {
    }
}
