/*
 * A one-argument callback that stores a Boolean result into one holder, sets a second holder to
 * true to mark it done, and returns the unit value.
 */
package unnamed;

public final class BooleanFlagSetter extends Lambda implements Transform {
    public final BooleanHolder valueHolder;
    public final BooleanHolder doneHolder;

    public BooleanFlagSetter(BooleanHolder valueHolder, BooleanHolder doneHolder) {
        super(1);
        this.valueHolder = valueHolder;
        this.doneHolder = doneHolder;
    }

    @Override
    public final Object apply(Object obj) {
        valueHolder.value = ((Boolean) obj).booleanValue();
        doneHolder.value = true;
        return UnitValue.INSTANCE;
    }
}
