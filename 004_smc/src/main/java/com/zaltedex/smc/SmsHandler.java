/*
 * Receives messages from SmsInboxObserver and, for what 1, cuts a code out of the SMS body and
 * passes it to the page's setSMS function. A fixed start and length from the bundle take priority;
 * otherwise up to six characters after the first full-width or ASCII colon are used.
 */
package com.zaltedex.smc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 接收Sms事件，调用JavaScript
 * 
 *
 */
final class SmsHandler extends Handler {

	final HybridClientActivity activity;

	SmsHandler(HybridClientActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		if (msg.what == 1) {
			Bundle bundle = msg.getData();
			String smsBody = bundle.getString("sms");
			if (smsBody == null || "".equals(smsBody)) {
				return;
			}
			int noteStart = bundle.getInt("noteStart");
			int noteLen = bundle.getInt("noteLen");
			// A value of -1 in either field means no fixed position was set.
			if (noteStart != -1 && noteLen != -1) {
				// 调用js方法传入短信内容
				// 短信短于约定位置时只取其中已有的字符
				int noteEnd = Math.min(noteStart + noteLen, smsBody.length());
				String note = smsBody.substring(Math.min(noteStart, noteEnd), noteEnd);
				activity.getAppView().loadUrl("javascript:setSMS('" + escapeJs(note) + "');");
				return;
			}

			// The full-width colon is tried first, and the ASCII colon only when the body has no
			// full-width colon.
			int fIndex = smsBody.indexOf("：");
			if (fIndex == -1) {
				fIndex = smsBody.indexOf(":");
			}
			if (fIndex != -1) {
				// 调用js方法传入短信内容
				String note = smsBody.substring(fIndex + 1, Math.min(fIndex + 1 + 6, smsBody.length()));
				activity.getAppView().loadUrl("javascript:setSMS('" + escapeJs(note) + "');");
			}
		}
	}

	// 转义短信内容，避免其作为脚本代码执行
	private static String escapeJs(String value) {
		// Backslashes are doubled first so the backslashes added later for quotes and line breaks
		// are not doubled again.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

}
