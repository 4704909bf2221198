package unnamed;

import com.lorsaza.gphone.ap.srvc.BgTtsSrvc;
import com.lorsaza.gphone.ap.trigger.ui.PickCellTowerWnd;

import java.util.Comparator;

/**
 * Both kinds compare the same way, using the function's numeric result as the order. The kind only
 * changes which static field is read first.
 */
public final class DelegatingComparator implements Comparator {
	public final edn delegate;
	public final int sortKind;

	public DelegatingComparator(edn function, int sortKind) {
		this.sortKind = sortKind;
		this.delegate = function;
	}

	@Override
	public final int compare(Object first, Object second) {
		int kind = this.sortKind;
		edn function = this.delegate;
		switch (kind) {
			case 0:
				Object lock = BgTtsSrvc.LOCK;
				return ((Number) function.ァ(first, second)).intValue();
			default:
				int sortOrder = PickCellTowerWnd.CellTowerListFragment.SORT_ORDER;
				return ((Number) function.ァ(first, second)).intValue();
		}
	}
}
