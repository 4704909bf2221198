/*
 * Comparator that hands each comparison to a two-argument Kotlin function and returns the
 * function's Number result as an int.
 */
package unnamed;

import com.lorsaza.gphone.ap.srvc.BgTtsSrvc;
import com.lorsaza.gphone.ap.trigger.ui.PickCellTowerWnd;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;

public final class DelegatingComparator implements Comparator {
	public final Function2 delegate;
	public final int sortKind;

	public DelegatingComparator(Function2 function, int sortKind) {
		this.sortKind = sortKind;
		this.delegate = function;
	}

	@Override
	public final int compare(Object first, Object second) {
		int kind = this.sortKind;
		Function2 function = this.delegate;
		// Both kinds return the same delegate result; they differ only in which static field is
		// read before delegating.
		switch (kind) {
			case 0:
				Object lock = BgTtsSrvc.lock;
				return ((Number) function.invoke(first, second)).intValue();
			default:
				int sortOrder = PickCellTowerWnd.CellTowerListFragment.SORT_ORDER;
				return ((Number) function.invoke(first, second)).intValue();
		}
	}
}
