package com.lorsaza.gphone.base.work;

import androidx.work.Data;

/**
 * The data tag of a work request; see RandomProvider.toTag.
 */
public final class WorkTags {
	private WorkTags() {
	}

	public static String wrapData(Data data) {
		return RandomProvider.toTag(data);
	}
}
