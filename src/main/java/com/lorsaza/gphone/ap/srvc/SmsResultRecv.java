/*
 * Builds one PendingIntent per SMS part for the sent report and one for the delivered report, both
 * aimed at this receiver and carrying the number, text and part index as extras. When a report
 * arrives, onReceive turns it into one info log line.
 */
package com.lorsaza.gphone.ap.srvc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import unnamed.AppLog;
import unnamed.TextFormatter;

/**
 * Receives the sent and delivered reports of each part of an SMS that SendSmsAction sends, and
 * logs them.
 */
public final class SmsResultRecv extends BroadcastReceiver {
	static final String ACTION_SENT = SmsResultRecv.class.getName() + ".Sent";
	static final String ACTION_DELIVERED = SmsResultRecv.class.getName() + ".Delivered";

	public static PendingIntent createSentIntent(int part, Context context, String number, String msg) {
		return createIntent(ACTION_SENT, part, context, number, msg);
	}

	public static PendingIntent createDeliveryIntent(int part, Context context, String number, String msg) {
		return createIntent(ACTION_DELIVERED, part, context, number, msg);
	}

	/**
	 * The request code is the part index, so the parts of one message get separate PendingIntents.
	 * A later message to the same number reuses the intent of the same part, and
	 * FLAG_UPDATE_CURRENT replaces its extras with the newer ones.
	 */
	static PendingIntent createIntent(String action, int part, Context context, String number, String msg) {
		// The number and part are in the data, so the reports of different messages don't share one intent.
		Intent intent = new Intent(action, Uri.fromParts("sms", number, String.valueOf(part)), context, SmsResultRecv.class);
		intent.putExtra("pn", number);
		intent.putExtra("mg", msg);
		intent.putExtra("part", part);
		return PendingIntent.getBroadcast(context, part, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean sent = ACTION_SENT.equals(intent.getAction());
		// This is the result code that the SMS sender set on the broadcast. Only sent reports
		// append it, and only when it is not RESULT_OK.
		int code = getResultCode();
		StringBuilder sb = new StringBuilder(sent ? "sms sent to " : "sms delivered to ");
		sb.append(TextFormatter.ellipsize(6, intent.getStringExtra("pn")));
		// The part index is zero-based, so part 0 is logged as "[part 1]".
		sb.append(" [part ").append(intent.getIntExtra("part", 0) + 1).append("]");
		if (sent && code != Activity.RESULT_OK) {
			sb.append(", error ").append(code);
		}
		AppLog.logInfo(context, sb.toString());
	}
}
