/*
 * One-argument function that copies its Boolean argument into stateA, sets stateB to true and
 * returns the unit value.
 */
package unnamed;

public final class FlagPairSetter extends Lambda implements Transform {
    public final BooleanHolder stateA;
    public final BooleanHolder stateB;

    public FlagPairSetter(BooleanHolder stateA, BooleanHolder stateB) {
        super(1);
        this.stateA = stateA;
        this.stateB = stateB;
    }

    @Override
    public final Object apply(Object o) {
        // The argument must be a non-null Boolean, or the cast or unboxing throws before either
        // holder changes.
        boolean flag = (Boolean) o;
        this.stateA.value = flag;
        this.stateB.value = true;
        return UnitValue.INSTANCE;
    }
}
