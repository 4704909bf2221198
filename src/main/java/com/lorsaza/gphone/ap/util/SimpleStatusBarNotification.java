/*
 * Captures a posted status-bar notification as a parcelable snapshot. It keeps the package, id,
 * tag and post time, plus a clone of the Notification stripped of views, intents, sounds, actions
 * and non-text extras. The source notification itself is not modified because all stripping
 * happens on the clone. writeToParcel and the Parcel constructor form a pair and must agree on
 * field order.
 */
package com.lorsaza.gphone.ap.util;

import android.app.Notification;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Locale;

public final class SimpleStatusBarNotification implements Parcelable {
	public final String packageName;
	public final int id;
	public final String tag;
	public final Notification notification;
	public final long postTime;

	public SimpleStatusBarNotification(StatusBarNotification sbn) {
		packageName = sbn.getPackageName();
		id = sbn.getId();
		tag = sbn.getTag();
		postTime = sbn.getPostTime();

		Notification srcNotification = sbn.getNotification();
		if (null != srcNotification) {
			// 只需要文字，不要其它的
			srcNotification = srcNotification.clone();
			srcNotification.largeIcon = null;
			srcNotification.contentView = null;
			srcNotification.bigContentView = null;
			srcNotification.contentIntent = null;
			srcNotification.deleteIntent = null;
			srcNotification.fullScreenIntent = null;
			srcNotification.tickerView = null;
			srcNotification.vibrate = null;
			srcNotification.sound = null;
			srcNotification.actions = null;

			// Only the listed text extras survive, and every other key is dropped. Keys are
			// gathered first and removed after the loop, so the key set is not changed while it is
			// being iterated.
			if (srcNotification.extras != null) {
				ArrayList<String> removeKeys = new ArrayList<>();
				final Bundle extras = srcNotification.extras;
				for (String key : extras.keySet()) {
					switch (key) {
					case "android.title":
					case "android.bigText":
					case "android.showWhen":
					case "android.text":
					case "android.subText":
					case "android.summaryText":
					case "android.infoText":
					case "android.textLines":
					case "android.title.big":
						break;
					default:
						removeKeys.add(key);
						break;
					}
				}
				for (String key : removeKeys) {
					extras.remove(key);
				}
			}

			srcNotification.publicVersion = null;
			srcNotification.headsUpContentView = null;
			srcNotification.audioAttributes = null;
			notification = srcNotification;
		} else {
			notification = null;
		}
	}

	public SimpleStatusBarNotification(Parcel source) {
		packageName = source.readString();
		id = source.readInt();
		// A leading int says whether a tag follows: 1 means a string comes next, and 0 means the
		// tag is null and nothing was written.
		if (source.readInt() != 0) {
			tag = source.readString();
		} else {
			tag = null;
		}
		// The notification is rebuilt from the parcel position right after the tag, followed by
		// the post time, matching writeToParcel.
		notification = new Notification(source);
		postTime = source.readLong();
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "SimpleStatusBarNotification(pkg=%s id=%d tag=%s: %s)",
				packageName, id, tag, notification);
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeInt(id);
		// Written in the exact order the Parcel constructor reads: package, id, tag flag and
		// optional tag, notification, then post time.
		if (tag != null) {
			dest.writeInt(1);
			dest.writeString(tag);
		} else {
			dest.writeInt(0);
		}
		notification.writeToParcel(dest, flags);
		dest.writeLong(postTime);
	}

	public static final Creator<SimpleStatusBarNotification> CREATOR =
			new Creator<SimpleStatusBarNotification>() {

				public SimpleStatusBarNotification createFromParcel(Parcel source) {
					return new SimpleStatusBarNotification(source);
				}

				public SimpleStatusBarNotification[] newArray(int size) {
					return new SimpleStatusBarNotification[size];
				}
			};
}
