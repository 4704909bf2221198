/*
 * Adapts a consent callback into a one-argument transform: applying it with any argument runs
 * onComplete and returns the unit value.
 */
package unnamed;

public final class ConsentDismissHandler extends Lambda implements Transform {
    public final ConsentHelper.ConsentCallback callback;

    public ConsentDismissHandler(ConsentHelper.ConsentCallback callback) {
		super(1);
        this.callback = callback;
    }

    @Override
    public final Object apply(Object bool) {
        callback.onComplete();
        return UnitValue.INSTANCE;
    }
}
