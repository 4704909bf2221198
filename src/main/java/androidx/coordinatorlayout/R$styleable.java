/*
 * Lists attribute ids for the layout and, separately, for its children's layout params.
 */
package androidx.coordinatorlayout;

public final class R$styleable {
    public static final int[] CoordinatorLayout = {2130969240, 2130969724};
    public static final int[] CoordinatorLayout_Layout = {16842931, 2130969255, 2130969256, 2130969257, 2130969306, 2130969316, 2130969317};
}
