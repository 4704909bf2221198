package com.lorsaza.gphone.base.work;

import androidx.work.Data;

/**
 * The data tag of a work request; see RandomProvider.toTag.
 */
public final class WorkerTags {
	private WorkerTags() {
	}

	public static String fromData(Data data) {
		return RandomProvider.toTag(data);
	}
}
