package unnamed;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Appends each value to the list it was given, which is not copied.
 */
public final class LongCollector implements Function1<Long, Unit> {
	public final ArrayList<Long> items;

	public LongCollector(ArrayList<Long> items) {
		this.items = items;
	}

	@Override
	public Unit invoke(Long value) {
		items.add(value);
		return Unit.INSTANCE;
	}
}
