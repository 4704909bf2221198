/*
 * Zero-argument lambda that sets the shared BooleanHolder to true and returns the unit value;
 * repeated calls have the same effect.
 */
package unnamed;

final public class DisableFlagAction extends Lambda implements Supplier {
	public final BooleanHolder state;

	public DisableFlagAction(BooleanHolder state) {
		super(0);
		this.state = state;
	}

	@Override
	public Object getValue() {
		this.state.value = true;
		return UnitValue.INSTANCE;
	}
}
