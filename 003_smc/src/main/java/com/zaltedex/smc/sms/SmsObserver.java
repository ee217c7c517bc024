package com.zaltedex.smc.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaltedex.smc.utils.DebugLog;

public final class SmsObserver extends ContentObserver {
	private Activity activity;
	private Handler handler;
	private static String phoneList = "10690079,10690882";
	private static int noteStart = -1;
	private static int noteLen = -1;

	public SmsObserver(Activity activity, Handler handler) {
		super(handler);
		this.activity = activity;
		this.handler = handler;
	}
	
	public static String setPhoneList(String phoneList, String msgStart, String msgLen) {
		String ret = "ok";
		try {
			resetState();
			DebugLog.log("SmsObserver setPhoneList START " + "phoneListStr="
					+ phoneList + ",msgStart=" + msgStart+ ",msgLen=" + msgLen);
			
			String[] phoneListStrArr = phoneList.split(",");
			for (String phone : phoneListStrArr) {
				if (!("," + SmsObserver.phoneList + ",").contains("," + phone + ",")) {
					SmsObserver.phoneList += "," + phone;
				}
			}

			noteStart = Integer.parseInt(msgStart);
			noteLen = Integer.parseInt(msgLen);

			DebugLog.log("SmsObserver setPhoneList END " + "phoneListStr="
					+ SmsObserver.phoneList + ",noteStart=" + noteStart	+ ",noteLen=" + noteLen);
		}
		catch (Exception exception) {
			DebugLog.logException(exception);
			ret = "fail";
		}
		return ret;
	}
	
	private static void resetState() {
		phoneList = "10690079,10690882";
		noteLen = -1;
		noteStart = -1;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		try {
			// One placeholder per watched sender, plus one for the read flag
			StringBuffer selection = new StringBuffer();
			String[] phones = phoneList.split(",");
			int count = phones.length;

			for (int i = 0; i < count; ++i) {
				if (i == 0) {
					selection.append("address in (?");
				} else {
					selection.append(",?");
				}

				if (i == count - 1) {
					selection.append(") and ");
				}
			}

			selection.append(" read =? ");
			String args = phoneList + ",0";
			String[] selectionArgs = args.split(",");
			DebugLog.log("SmsObserver onChange selection:" + selection + ",selectionArgs=" + args);
			Cursor cursor = activity.getContentResolver().query(
							Uri.parse("content://sms/inbox"),
							new String[] { "body" }, selection.toString(), selectionArgs,
							"date desc");
			try {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String body = cursor.getString(cursor.getColumnIndex("body"));
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("sms", body);
					bundle.putInt("noteStart", noteStart);
					bundle.putInt("noteLen", noteLen);
					DebugLog.log("SmsObserver onChange " + "noteStart=" + noteStart + ",noteLen=" + noteLen);
					msg.setData(bundle);
					handler.sendMessage(msg);
					resetState();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		catch (Exception exception) {
			DebugLog.logException(exception);
		}
	}
}
