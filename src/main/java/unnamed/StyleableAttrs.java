/*
 * Holds three constant arrays of attribute resource ids.
 */
package unnamed;

public final class StyleableAttrs {
	public static final int[] appAttrPair = {0x7f04008e, 0x7f04008f};
	public static final int[] appAttr = {0x7f040082};
	public static final int[] androidAttr = {0x010100c4};
}
