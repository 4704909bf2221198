package androidx.fragment;

public final class R$styleable {
    public static final int[] 蘠 = {16842755, 16842960, 16842961};
    /**
     * This leaves out 蘠's middle id, so index 1 differs between the arrays.
     */
    public static final int[] ڪ = {16842755, 16842961};
}
