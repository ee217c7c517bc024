/*
 * Background task that posts the activity's collected log and the current order ticket as JSON to
 * the server's log.htm, then logs whether the reply's success field is true. DebugLog is cleared
 * and refilled with this text before it is read, so the log field holds this snapshot as DebugLog
 * returns it.
 */
package com.zaltedex.smc;

import com.zaltedex.smc.http.HttpClient;
import com.zaltedex.smc.model.PayOrderInfo;
import com.zaltedex.smc.utils.DebugLog;
import com.zaltedex.smc.utils.DebugLogger;

import org.json.JSONObject;

final class LogUploadTask implements Runnable {

	final HybridClientActivity activity;

	private final String logText;

	LogUploadTask(HybridClientActivity activity, String logs) {
		this.activity = activity;
		this.logText = logs;
	}

	public final void run() {
		DebugLog.clear();
		DebugLog.append(this.logText);
		String log = DebugLog.read();
		PayOrderInfo info = activity.smcManager.getPayOrderInfo();
		try {
			JSONObject json = new JSONObject();
			json.put("log", log);
			json.put("ticket", info.getTicket());
			json = (JSONObject) HttpClient.getInstance().post(
					activity.smcServerUrl + "log.htm", json.toString());
			DebugLogger.logDebug("HybridClientActivity", "向服务器发送日志结果："
					+ (json.getBoolean("success") ? "成功" : "失败"));
		} catch (Exception e) {
			DebugLogger.logError("HybridClientActivity", e);
		}
	}
}
