/*
 * Holds a fixed array of two resource ids shared by other code.
 */
package unnamed;

public final class ViewIds {
    public static final int[] ids = new int[]{2130969144, 2130969942};

    public ViewIds() {
    }
}
