/*
 * Zero-argument lambda that sets the shared BooleanHolder to true and returns the unit value on
 * each call.
 */
package unnamed;

public final class ResetFlagAction extends Lambda implements Supplier {
	public final BooleanHolder state;

	public ResetFlagAction(BooleanHolder state) {
		super(0);
		this.state = state;
	}

	@Override
	public Object getValue() {
		this.state.value = true;
		return UnitValue.INSTANCE;
	}
}
