/*
 * One-argument callback that records a Boolean result into flagState and sets doneState to true,
 * so a reader can tell a stored false from no result yet.
 */
package unnamed;

public final class FlagUpdateFunction extends Lambda implements Transform {
    public final BooleanHolder flagState;
    public final BooleanHolder doneState;

    public FlagUpdateFunction(final BooleanHolder flagState, final BooleanHolder doneState) {
        super(1);
        this.flagState = flagState;
        this.doneState = doneState;
    }

    @Override
    public final Object apply(final Object value) {
        boolean isTrue = (Boolean) value;
        this.flagState.value = isTrue;
        this.doneState.value = true;
        return UnitValue.INSTANCE;
    }
}
