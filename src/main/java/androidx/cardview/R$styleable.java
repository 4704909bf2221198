/*
 * Lists CardView's styleable attribute ids; array position fixes each attribute's index.
 */
package androidx.cardview;

public final class R$styleable {
    public static final int[] CardView = {16843071, 16843072, 2130968756, 2130968757, 2130968758, 2130968760, 2130968761,
            2130968762, 2130968910, 2130968911, 2130968913, 2130968914, 2130968916};
}
