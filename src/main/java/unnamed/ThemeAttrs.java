/*
 * Holds arrays of theme attribute resource ids: four for rows, two for sliders and eighteen in
 * attrIds. A lookup made from one of these arrays indexes its results by position within that
 * array.
 */
package unnamed;

public final class ThemeAttrs {
    public static final int[] rowAttrs = new int[]{2130968639,
            2130968640,
            2130968876,
            2130968877};
    public static final int[] sliderAttrs = new int[]{2130969665,
            2130969670};

    /**
     * Public array: final fixes only the reference, so its elements stay writable.
     */
    public final static int[] attrIds = new int[] {
            2130968824, 2130968844, 2130968984, 2130968985, 2130968986, 2130968987, 2130969002,
            2130969079, 2130969080, 2130969081, 2130969427, 2130969619, 2130969620, 2130969621,
            2130969683, 2130969689, 2130969918, 2130969944
    };
}
