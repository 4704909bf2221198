/*
 * Lists the single attribute id of the DrawerLayout styleable.
 */
package androidx.drawerlayout;

public final class R$styleable {
    public static final int[] DrawerLayout = {2130969011};
}
