package com.zaltedex.smc.keyboard;

import android.app.Activity;

import com.zaltedex.smc.util.ExceptionLogger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the secure keyboard dialog back to a Cordova callback; every result carries inputId so
 * the page can tell which field it belongs to.
 */
public class Safekeyboard implements SafekeyboardDialog.OnPasswordCallback {

    private static final String TAG = "keyboard";

    private CallbackContext cordovaCallback;
    private String inputId;
    private static final boolean SETTING_RANDOMKEY = true;
    // 控制键盘确定和取消按钮是否可见
    private static final boolean SETTING_ENABLE_BTN_STATE = true;

    public Safekeyboard(CallbackContext callbackContext, String inputId) {
        this.inputId = inputId;
        this.cordovaCallback = callbackContext;
    }

    /**
     * 显示安全键盘
     */
    public boolean show(final Activity activity, final int from,
                        final String key, final boolean type) {
        // Dialog creation must run on the UI thread; true only means the task was posted, not that
        // the dialog opened.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SafekeyboardDialog dialog = new SafekeyboardDialog();
                    // Button visibility and random key layout are fixed by the constants above,
                    // not by the caller.
                    dialog.init(activity, from, key, SETTING_ENABLE_BTN_STATE,
                            type, SETTING_RANDOMKEY);
                    dialog.setOnPasswordCallback(Safekeyboard.this);
                    dialog.show();

                }
            });
            return true;
        } catch (Exception e) {
            ExceptionLogger.log(TAG, e);
            return false;
        }
    }

    @Override
    public void onPasswordEncryptFinish(String encryptKeyStr,
                                        String encryptPasswordStr, int length) {

        JSONObject json;
        try {
            json = new JSONObject();
            json.put("encryptKey", encryptKeyStr);
            json.put("encryptPwd", encryptPasswordStr);
            json.put("inputId", inputId);
            json.put("length", length);

            // Only the encrypted key and password plus the plain length are sent back; the clear
            // text never enters the JSON.
            this.cordovaCallback.sendPluginResult(new PluginResult(Status.OK,
                    json));
        } catch (JSONException e1) {
            this.cordovaCallback.sendPluginResult(new PluginResult(
                    Status.JSON_EXCEPTION));
        }
    }

    @Override
    public void onCancel() {
        JSONObject cancel;
        try {
            cancel = new JSONObject();
            // A cancel is reported as Status.OK with an "onCancel" flag, so the page must check
            // that flag rather than the status.
            cancel.put("onCancel", true);
            cancel.put("inputId", inputId);

            this.cordovaCallback.sendPluginResult(new PluginResult(Status.OK,
                    cancel));
        } catch (JSONException e1) {
            this.cordovaCallback.sendPluginResult(new PluginResult(
                    Status.JSON_EXCEPTION));
        }
    }
}
