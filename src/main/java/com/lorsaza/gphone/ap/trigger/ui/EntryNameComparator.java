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
			// If either entry's account name equals its account type, the result is 1 whatever the
			// argument order.
			if (lhs.accountName.equals(lhs.accountType) || rhs.accountName.equals(rhs.accountType)) {
				cmp = 1;
			} else {
				cmp = lhs.accountName.compareToIgnoreCase(rhs.accountName);
			}
		}
		return cmp;
	}

}
