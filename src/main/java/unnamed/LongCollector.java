package unnamed;

import java.util.ArrayList;

/**
 * Appends each value to the list it was given, which is not copied; always returns null.
 */
public final class LongCollector implements ValueFunction {
	public final ArrayList<Long> items;

	public LongCollector(ArrayList<Long> items) {
		this.items = items;
	}

	@Override
	public Object apply(Object value) {
		Long aLong = (Long) value;
		items.add(aLong);
		return null;
	}
}
