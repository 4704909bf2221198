package unnamed;

public final class ThemeAttrs {
    public static final int[] rowAttrs = new int[]{2130968639,
            2130968640,
            2130968876,
            2130968877};
    public static final int[] sliderAttrs = new int[]{2130969665,
            2130969670};
}
