/*
 * Gets a session id for the second SIM card through the OpenAPI SIM or mobile login and writes it
 * under "sid2" into a JSONObject the caller supplies. init creates or reuses the singleton and
 * runs OpenAPI.init with the given index, or with the default overload when the index is null.
 * login starts the request with this instance as the callback, and callBack fills in the result.
 * Its useSimLogin and processing flags are separate from those in SimReaderOne, but both classes
 * call the same static OpenAPI setup methods.
 */
package com.zaltedex.smc.login;

import android.app.Activity;

import com.zaltedex.smc.utils.DebugLog;
import com.zaltedex.smc.utils.WoaSessionChecker;
import com.zaltedex.smc.enums.HybridClientType;
import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.MobileLoginCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取本机第二张卡功能
 */
public class SimReaderTwo implements MobileLoginCallBack {

    /**
     * The reader class is a lazy singleton; each init call binds its own Activity and re-runs
     * OpenAPI.init with it.
     */
    private static final String TAG = SimReaderTwo.class.getSimpleName();

    /**
     * Read on each login: true chooses OpenAPI.simLogin and false chooses OpenAPI.mobileLogin, for
     * every caller of this class.
     */
    public static boolean useSimLogin = true;
    /**
     * A static flag belonging to this class only, so a pending SimReaderOne request does not block
     * a login here.
     */
    private static boolean processing = false;
    private Activity activity;
    /**
     * Holds the time of the last started request, which callBack uses to log the elapsed
     * milliseconds.
     */
    private JSONObject result;
    private long startTime;

    private static SimReaderTwo instance = null;

    /**
     * Runs only on the first init, so the app id, the area "1" and the fast callback setting come
     * from that first call.
     */
    private SimReaderTwo(Activity activity) {
        this.activity = activity;
        OpenAPI.setAppId(HybridClientType.SMC_ANDROID_HYBRID.getCode());
        OpenAPI.setAreaId("1");
        OpenAPI.setFastCallBack(activity, true);
    }

    /**
     * A null simIndex uses OpenAPI.init(activity), and any other value is passed to the indexed
     * overload unchanged.
     */
    public static SimReaderTwo init(Activity activity, Integer simIndex) {
        if (instance == null) {
            instance = new SimReaderTwo(activity);
        }
        instance.activity = activity;
        DebugLog.log(TAG + " sim index = " + simIndex);
        if (simIndex == null) {
            OpenAPI.init(activity);
        } else {
            OpenAPI.init(activity, simIndex);
        }
        return instance;
    }

    public final void login(JSONObject result) {
        // Assigned before the check, so a call that starts no request still redirects where the
        // pending callback writes "sid2".
        this.result = result;
        // processing is true from the start of a login until its callBack ends, so no second
        // login starts while one waits for its callback.
        if (!processing) {
            processing = true;
            startTime = System.currentTimeMillis();
            DebugLog.log(TAG + " processRegin start ..." + startTime);
            if (useSimLogin) {
                OpenAPI.simLogin(instance, true, activity, null);
            } else {
                OpenAPI.mobileLogin(instance, true, activity, null);
            }
        }
    }


    @Override
    public void callBack(int retCode, String message, String sessionId) {
        // login set the flag; it is cleared at the end of this method.
        processing = true;
        DebugLog.log(TAG + " doCallBack start ...");
        DebugLog.log(TAG + " call back status: " + OpenAPI.getStatusText(retCode) + " \n");
        // Only a session id accepted by WoaSessionChecker.isValid together with retCode is stored.
        // Any other outcome stores "".
        if (WoaSessionChecker.isValid(retCode, sessionId)) {
            DebugLog.log(TAG + " get sid2 FROM WOA:" + sessionId);
            // The cost is the current time minus startTime, for example 5200 - 5000 = 200ms.
            DebugLog.log(TAG + " get sid2 FROM WOA cost time:" + (System.currentTimeMillis() - startTime) + "ms");
            try {
                result.put("sid2", sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.log(TAG + " sessionId has some problem \n");
            try {
                // Writing "" instead of leaving the key absent gives callers a present but empty
                // "sid2" on failure; a JSONException is printed and ignored.
                result.put("sid2", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        processing = false;
    }
}
