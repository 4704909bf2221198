package com.lorsaza.gphone.base.work;

import androidx.work.Data;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Work tag helpers. A work request carries its input data in a tag, ":ind:" followed by the data as
 * JSON, so the data of a scheduled work can be read back from its WorkInfo.
 */
public final class RandomProvider {
	public static final String DATA_TAG_PREFIX = ":ind:";

	private RandomProvider() {
	}

	/**
	 * The ":ind:" tag holding data.
	 */
	public static String toTag(Data data) {
		final JSONObject jo = new JSONObject();
		for (Map.Entry<String, Object> e : data.getKeyValueMap().entrySet()) {
			try {
				jo.put(e.getKey(), JSONObject.wrap(e.getValue()));
			} catch (Exception ignored) {
			}
		}
		return DATA_TAG_PREFIX + jo;
	}

	/**
	 * Same as toTag.
	 */
	public static String fromData(Data data) {
		return toTag(data);
	}

	public static Set<String> toSet(Collection<String> tags) {
		return null == tags ? new HashSet<String>() : new HashSet<String>(tags);
	}

	/**
	 * The name a work goes by in the logs: its first tag that is neither a class name (WorkManager
	 * tags each work with its worker class) nor a data tag, else name.
	 */
	public static String getWorkName(String name, Collection<String> tags) {
		if (null != tags) {
			for (String tag : tags) {
				if (!tag.isEmpty() && !tag.startsWith(DATA_TAG_PREFIX) && tag.indexOf('.') < 0) {
					return tag;
				}
			}
		}
		return name;
	}
}
