/*
 * Callback that copies the Boolean it receives into one holder, always marks a second holder true,
 * and returns the shared unit instance.
 */
package unnamed;

public final class BooleanChangeListener extends Lambda implements Transform {
	public final BooleanHolder preference;
	public final BooleanHolder dependentPreference;
	
	public BooleanChangeListener(BooleanHolder preference, BooleanHolder dependentPreference) {
		super(1);
		this.preference = preference;
		this.dependentPreference = dependentPreference;
	}
	
	@Override
	public final Object onChange(Object obj) {
		// A null argument fails when unboxed, and a non-Boolean fails on the cast.
		boolean isChecked = ((Boolean)obj).booleanValue();
		this.preference.value = isChecked;
		// Set to true whatever isChecked is, so unchecking still marks this holder.
		this.dependentPreference.value = true;
		return UnitValue.INSTANCE;
	}
}
