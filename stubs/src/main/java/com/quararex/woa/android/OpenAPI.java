/*
 * Stand-in for the WOA OpenAPI sign-in SDK (a sign-in service, not rebuilt here): only the
 * members that the SIM login code calls. simLogin signs in with the SIM card of the slot that
 * init chose and answers a session id "woa-..." when that card is ready, else STATUS_NO_SIM;
 * mobileLogin answers a session id "mobile-...". The callback is called before the call returns.
 */
package com.quararex.woa.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.quararex.woa.android.callback.MobileLoginCallBack;

import java.util.UUID;

public final class OpenAPI {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_NO_SIM = 1;

    private static String appId;
    private static String areaId;
    private static Context context;
    private static int simIndex;

    private OpenAPI() {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAreaId(String id) {
        areaId = id;
    }

    public static void setFastCallBack(Activity activity, boolean fast) {
    }

    public static void init(Activity activity) {
        init(activity, 0);
    }

    public static void init(Activity activity, int index) {
        context = activity.getApplicationContext();
        simIndex = index;
    }

    public static void simLogin(MobileLoginCallBack callBack, boolean fast, Activity activity, Bundle extra) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (appId != null && tm.getSimState(simIndex) == TelephonyManager.SIM_STATE_READY) {
            callBack.callBack(STATUS_SUCCESS, getStatusText(STATUS_SUCCESS), "woa-" + UUID.randomUUID());
        } else {
            callBack.callBack(STATUS_NO_SIM, getStatusText(STATUS_NO_SIM), null);
        }
    }

    public static void mobileLogin(MobileLoginCallBack callBack, boolean fast, Activity activity, Bundle extra) {
        callBack.callBack(STATUS_SUCCESS, getStatusText(STATUS_SUCCESS), "mobile-" + UUID.randomUUID());
    }

    public static String getStatusText(int status) {
        switch (status) {
        case STATUS_SUCCESS:
            return "success";
        case STATUS_NO_SIM:
            return "no sim card ready in slot " + simIndex + " (area " + areaId + ")";
        default:
            return "status " + status;
        }
    }
}
