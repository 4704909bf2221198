/*
 * Orders device names alphabetically, ignoring letter case, through String.compareToIgnoreCase.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import java.util.Comparator;

public final class DeviceNameComparator implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		return lhs.compareToIgnoreCase(rhs);
	}
}
