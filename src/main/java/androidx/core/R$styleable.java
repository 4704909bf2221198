/*
 * Lists attribute id arrays for color state list items, font families, font family fonts, gradient
 * colors and gradient color items; each array's order fixes the index at which a styled attribute
 * is read.
 */
package androidx.core;

public final class R$styleable {
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968638, 2130969241};
    public static final int[] FontFamily = {2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969116, 2130969125,
            2130969126, 2130969127, 2130969928};
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};
    /**
     * Shares its first id with ColorStateListItem but is resolved separately.
     */
    public static final int[] GradientColorItem = {16843173, 16844052};
}
