/*
 * Holds a fixed table of ten integer attribute identifiers, shared through one public static
 * array.
 */
package unnamed;

public final class AttrIds {
    public static final int[] attrIds = new int[] {
            2130969570,
            2130969571,
            2130969572,
            2130969573,
            2130969574,
            2130969575,
            2130969576,
            2130969577,
            2130969578,
            2130969579
    };
}
