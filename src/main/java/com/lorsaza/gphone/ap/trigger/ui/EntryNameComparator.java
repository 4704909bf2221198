package com.lorsaza.gphone.ap.trigger.ui;

import java.util.Comparator;

import unnamed.CalendarQueries;

public final class EntryNameComparator implements Comparator<CalendarQueries.CalendarInfo> {

	@Override
	public int compare(CalendarQueries.CalendarInfo lhs,
			CalendarQueries.CalendarInfo rhs) {
		// Orders entries by account type, ignoring case, then by account name.
		int cmp = lhs.accountType.compareToIgnoreCase(rhs.accountType);
		if (cmp == 0) {
			// If exactly one entry's account name equals its account type, that entry sorts after
			// the other.
			boolean lhsSame = lhs.accountName.equals(lhs.accountType);
			boolean rhsSame = rhs.accountName.equals(rhs.accountType);
			if (lhsSame != rhsSame) {
				cmp = lhsSame ? 1 : -1;
			} else {
				cmp = lhs.accountName.compareToIgnoreCase(rhs.accountName);
			}
		}
		return cmp;
	}

}
