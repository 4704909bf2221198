package com.lorsaza.gphone.base.gab.widget;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager made from its orientation alone (LinearLayoutManager does not use the
 * context it is given).
 */
public class blLinearLayoutManager extends LinearLayoutManager {
	public blLinearLayoutManager(int orientation) {
		super(null, orientation, false);
	}
}
