/*
 * Gets a session id for the first SIM card through the OpenAPI SIM or mobile login and writes it
 * under "sid1" into a JSONObject the caller supplies. init creates one shared instance, binds it
 * to the current Activity and runs OpenAPI.init, and login then starts a request that passes this
 * instance as the callback. callBack records the outcome and ends the request. A static processing
 * flag is raised by login and lowered at the end of callBack, so init must come before login, and
 * a login made while a request is pending starts nothing new.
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
 * 获取本机第一张卡功能
 */
public class SimReaderOne implements MobileLoginCallBack {

    private static final String TAG = SimReaderOne.class.getSimpleName();

    /**
     * Static switch read by login for every request: true selects OpenAPI.simLogin, false selects
     * OpenAPI.mobileLogin.
     */
    public static boolean useSimLogin = true;
    /**
     * Static, so it is shared by all callers; it is true from the moment login starts a request
     * until callBack finishes.
     */
    private static boolean processing = false;

    private Activity activity;
    /**
     * Caller-owned object that callBack writes "sid1" into; each login call replaces it, even when
     * no request is started.
     */
    private JSONObject result;
    /**
     * Set only when login starts a request; callBack logs the current time minus this value as the
     * cost.
     */
    private long startTime;

    private static SimReaderOne instance = null;

    /**
     * Runs only on the first init, so the app id, area id "1" and fast callback are configured
     * once, with the first Activity.
     */
    private SimReaderOne(Activity activity) {
        this.activity = activity;
        OpenAPI.setAppId(HybridClientType.SMC_ANDROID_HYBRID.getCode());
        OpenAPI.setAreaId("1");
        OpenAPI.setFastCallBack(activity, true);
    }

    /**
     * The singleton takes the Activity of each call; a null simIndex falls back to the default
     * OpenAPI.init overload.
     */
    public static SimReaderOne init(Activity activity, Integer simIndex) {
        if (instance == null) {
            instance = new SimReaderOne(activity);
        }
        // Rebinding here makes login use the Activity from the latest init rather than the one the
        // constructor received.
        instance.activity = activity;
        DebugLog.log(TAG + " sim index = " + simIndex);
        if (simIndex == null) {
            OpenAPI.init(activity);
        } else {
            OpenAPI.init(activity, simIndex);
        }
        return instance;
    }


    /**
     * result is overwritten before the processing check, so a login skipped while another waits
     * for its callback still redirects that callback's output here.
     */
    public final void login(JSONObject result) {
        this.result = result;
        if (!processing) {
            processing = true;
            startTime = System.currentTimeMillis();
            DebugLog.log(TAG + " processRegin start ..." + startTime);
            if (useSimLogin) {
                // instance is this object, since init is the only place that creates one, so the
                // result comes back to callBack below.
                OpenAPI.simLogin(instance, true, activity, null);
            } else {
                OpenAPI.mobileLogin(instance, true, activity, null);
            }
        }
    }


    /**
     * Stores the session id when WoaSessionChecker.isValid accepts retCode and sessionId, and an
     * empty string otherwise, so callers can test "sid1" for emptiness; a JSONException from put
     * is printed and dropped.
     */
    public void callBack(int retCode, String message, String sessionId) {
        processing = true;
        DebugLog.log(TAG + " doCallBack start ...");
        DebugLog.log(TAG + " call back status: " + OpenAPI.getStatusText(retCode) + " \n");
        if (WoaSessionChecker.isValid(retCode, sessionId)) {
            DebugLog.log(TAG + " get sid1 FROM WOA:" + sessionId);
            // For example, startTime 1000 and a current time of 1350 log "350ms".
            DebugLog.log(TAG + " get sid1 FROM WOA cost time:" + (System.currentTimeMillis() - startTime) + "ms");
            try {
                result.put("sid1", sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.log(TAG + " sessionId has some problem \n");
            try {
                result.put("sid1", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Lowering the flag lets the next login call start a new request.
        processing = false;
    }
}
