/*
 * The static setup creates four ThreadLocal objects; DEFAULT_SLOT names slot index 0.
 */
package unnamed;

public final class ThreadLocalSlots {
    public static final int DEFAULT_SLOT = 0;

    static {
        ThreadLocal<?>[] locals = new ThreadLocal<?>[4];

        for (int i = 0; i < 4; i++) {

            locals[i] = new ThreadLocal();
        }

    }
}
