package androidx.fragment;

public final class R$styleable {
    public static final int[] Fragment = {16842755, 16842960, 16842961};
    /**
     * This leaves out Fragment's middle id, so index 1 differs between the arrays.
     */
    public static final int[] FragmentContainerView = {16842755, 16842961};
}
