/*
 * Holds a fixed, ordered array of nine Android attribute resource ids.
 */
package unnamed;

public final class ThemeAttrs3
{
	public static final int[] ATTRS = new int[]
	{
		/* 0 */ 0x010100c4,
		/* 1 */ 0x010100d4,
		/* 2 */ 0x7f0400c7,
		/* 3 */ 0x7f0401f2,
		/* 4 */ 0x7f0403b3,
		/* 5 */ 0x7f0403f3,
		/* 6 */ 0x7f040458,
		/* 7 */ 0x7f040480,
		/* 8 */ 0x7f040481
	};
}
