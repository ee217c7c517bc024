/*
 * Shows a secure keyboard dialog for one web input and reports its outcome to a Cordova callback.
 * The dialog is created on the UI thread by ShowDialogTask, which receives this object as its
 * password callback. When the dialog finishes or is cancelled, it calls back here, and the result
 * is sent as JSON tagged with the input id.
 */
package com.zaltedex.smc.keyboard;

import android.app.Activity;

import com.zaltedex.smc.utils.DebugLogger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONException;
import org.json.JSONObject;

public class Safekeyboard implements SafekeyboardDialog.OnPasswordCallback {

	/** Tag for this log source. */
	private static final String TAG = "keyboard";
	private static final boolean SETTING_RANDOMKEY = true;
	// 控制键盘确定和取消按钮是否可见
	private static final boolean SETTING_ENABLE_BTN_STATE = true;

	private CallbackContext cordovaCallback;
	/**
	 * Copied into every result JSON so the caller can tell which input opened the keyboard.
	 */
	private String inputId;

	public Safekeyboard(CallbackContext cordovaCallback, String inputId) {
		this.inputId = inputId;
		this.cordovaCallback = cordovaCallback;
	}

	/**
	 * 显示安全键盘
	 */
	public boolean show(Activity activity, int maxLength, String hint, boolean randomKey) {
		try {
			// This only posts the task to the UI thread, so true means scheduled. Errors raised
			// later while the dialog is built are not caught here.
			activity.runOnUiThread(new ShowDialogTask(this,
					activity, maxLength, hint, randomKey));
			return true;
		} catch (Exception e) {
			DebugLogger.logError(TAG, e);
			return false;
		}
	}

	@Override
	public void onPasswordEncryptFinish(String encryptKey, String encryptPwd,
			int length) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("encryptKey", encryptKey);
			jsonObject.put("encryptPwd", encryptPwd);
			jsonObject.put("inputId", inputId);
			jsonObject.put("length", length);
			PluginResult pluginResult = new PluginResult(Status.OK, jsonObject);
			cordovaCallback.sendPluginResult(pluginResult);
		} catch (JSONException e) {
			// If building the JSON fails, a JSON_EXCEPTION status is sent with no payload.
			PluginResult pluginResult = new PluginResult(
					Status.JSON_EXCEPTION);
			cordovaCallback.sendPluginResult(pluginResult);
		}
	}

	@Override
	public void onCancel() {
		try {
			JSONObject jsonObject = new JSONObject();
			// Cancel also uses Status.OK, so callers tell it apart from a finished entry by this
			// key.
			jsonObject.put("onCancel", true);
			jsonObject.put("inputId", inputId);
			PluginResult pluginResult = new PluginResult(Status.OK, jsonObject);
			cordovaCallback.sendPluginResult(pluginResult);
		} catch (JSONException e) {
			PluginResult pluginResult = new PluginResult(
					Status.JSON_EXCEPTION);
			cordovaCallback.sendPluginResult(pluginResult);
		}
	}
}
