/*
 * Wraps the OpenAPI login as one shared instance. init creates it once, points it at the latest
 * Activity and initializes OpenAPI, with a SIM index when one is given. login records the JSON
 * params and starts a SIM or mobile login unless one is still waiting for its callback. callBack
 * puts the resulting sid2, or an empty string when WoaSessionChecker rejects it, into those
 * params.
 */
package com.zaltedex.smc.woa;

import android.app.Activity;

import com.zaltedex.smc.enums.HybridClientType;
import com.zaltedex.smc.utils.DebugLog;
import com.zaltedex.smc.utils.WoaSessionChecker;
import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.MobileLoginCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class WoaLoginManager implements MobileLoginCallBack {
    private static final String TAG = WoaLoginManager.class.getSimpleName();
    private static WoaLoginManager instance;
    private Activity activity;
    private long startTime;
    /**
     * Static, so a pending login blocks new ones until callBack clears it.
     */
    private static boolean loginInProgress = false;
    private JSONObject params;
    /**
     * Public and static, and read each time a login starts: true picks simLogin, false picks
     * mobileLogin.
     */
    public static boolean useSimLogin = true;

    private WoaLoginManager(Activity activity) {
        this.activity = activity;
        // Runs only when the instance is first created, so app id "1" from HybridClientType, area
        // "1" and the fast callback stay bound to the first Activity.
        OpenAPI.setAppId(HybridClientType.SMC_ANDROID_HYBRID.getCode());
        OpenAPI.setAreaId("1");
        OpenAPI.setFastCallBack(this.activity, true);
    }

    public static WoaLoginManager init(Activity activity, Integer simIndex) {

        if (instance == null) {
            instance = new WoaLoginManager(activity);
        }
        // The login runs on the activity of the latest init, not on an earlier, maybe destroyed one.
        instance.activity = activity;
        DebugLog.log(TAG + " sim index = " + simIndex);
        if (simIndex != null) {
            OpenAPI.init(activity, simIndex);
        } else {
            OpenAPI.init(activity);
        }

        return instance;
    }

    /**
     * 发起登录，回调中把sid2写入params; while a login waits for its callback no other starts, and
     * that callback writes into the params of the latest call.
     */
    public void login(JSONObject params) {
        this.params = params;
        if (!loginInProgress) {
            loginInProgress = true;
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
    public void callBack(int status, String msg, String sid2) {
        loginInProgress = true;
        DebugLog.log(TAG + " doCallBack start ...");
        DebugLog.log(TAG + " call back status: " + OpenAPI.getStatusText(status) + " \n");

        if (WoaSessionChecker.isValid(status, sid2)) {
            DebugLog.log(TAG + " get sid2 FROM WOA");
            // Milliseconds since the login that set startTime began.
            long cost = System.currentTimeMillis() - startTime;
            DebugLog.log(TAG + " get sid2 FROM WOA cost time:" + cost + "ms");
            try {
                params.put("sid2", sid2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.log(TAG + " sessionId has some problem \n");
            try {
                // On rejection sid2 is set to an empty string, so after any callback the params
                // hold a "sid2" key.
                params.put("sid2", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loginInProgress = false;

    }
}
