/*
 * Ordered attribute id array that RecyclerView styled-attribute lookups index into by position.
 */
package androidx.recyclerview;

public final class R$styleable {
   public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969254, 2130969622, 2130969690, 2130969708};
}
