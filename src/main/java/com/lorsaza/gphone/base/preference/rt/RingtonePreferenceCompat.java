package com.lorsaza.gphone.base.preference.rt;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A ringtone picker preference: it stores the picked ringtone URI as a string, "" for silent. The
 * android:ringtoneType, android:showDefault and android:showSilent attributes choose the list the
 * dialog shows.
 */
public class RingtonePreferenceCompat extends DialogPreference {
	private static final int[] ATTRS = { android.R.attr.ringtoneType, android.R.attr.showDefault,
			android.R.attr.showSilent };

	public int ringtoneType = RingtoneManager.TYPE_RINGTONE;
	public boolean showDefault = true;
	public boolean showSilent = true;

	public RingtonePreferenceCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		// obtainStyledAttributes returns the values in the order of the sorted attribute ids.
		final int[] sorted = ATTRS.clone();
		java.util.Arrays.sort(sorted);
		final TypedArray a = context.obtainStyledAttributes(attrs, sorted);
		for (int i = 0; i < sorted.length; i++) {
			if (sorted[i] == android.R.attr.ringtoneType) {
				ringtoneType = a.getInt(i, ringtoneType);
			} else if (sorted[i] == android.R.attr.showDefault) {
				showDefault = a.getBoolean(i, showDefault);
			} else {
				showSilent = a.getBoolean(i, showSilent);
			}
		}
		a.recycle();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(Object defaultValue) {
		// Called with the default value only while nothing is stored yet.
		if (defaultValue instanceof String) {
			persistString((String) defaultValue);
		}
	}

	/**
	 * The stored ringtone, null for silent or nothing stored yet.
	 */
	public Uri getCurrentRingtone() {
		final String uri = getPersistedString(null);
		return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
	}

	/**
	 * Stores ringtoneUri (null for silent); unless quiet, the preference's views are refreshed.
	 */
	public void persistRingtone(boolean quiet, Uri ringtoneUri) {
		persistString(null != ringtoneUri ? ringtoneUri.toString() : "");
		if (!quiet) {
			notifyChanged();
		}
	}
}
