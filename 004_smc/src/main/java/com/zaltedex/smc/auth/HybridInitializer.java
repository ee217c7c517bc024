/*
 * authenticate or onAuthenticate builds the request on the calling thread, may start SIM readers
 * that fill sidInfo, and hands the request to an AuthRequestThread. The reply returns through
 * onAuthReturn. That method either calls finishAuth, or marks the next request as a
 * phone-verification retry and calls authenticate again, counting retries in StageConfig.
 * finishAuth stores the returned ticket and phone data, encrypts the saved order parameters, posts
 * the order and loads the reply into the WebView until the page reports it. Failures end in
 * buildFallbackAuth, which finishes with empty auth data, or in an error dialog.
 */
package com.zaltedex.smc.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;

import com.zaltedex.smc.JsBridge;
import com.zaltedex.smc.codec.MD5Util;
import com.zaltedex.smc.enums.HybridClientType;
import com.zaltedex.smc.model.PayOrderInfo;
import com.zaltedex.smc.model.SessionInfo;
import com.zaltedex.smc.net.SmcHttpClient;
import com.zaltedex.smc.utils.AppVersionUtil;
import com.zaltedex.smc.utils.AuthUtil;
import com.zaltedex.smc.utils.DebugLog;
import com.zaltedex.smc.utils.DebugLogger;
import com.zaltedex.smc.utils.SmcManager;
import com.zaltedex.smc.utils.StageConfig;
import com.zaltedex.smc.utils.WoaSessionChecker;
import com.zaltedex.smc.woa.WoaLoginManager;
import com.zaltedex.smc.login.SimReaderOne;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the SMC authentication of the hybrid WebView payment flow:
 * builds the auth request, handles the server response and hands the
 * order result to the page in the WebView.
 */
public final class HybridInitializer {
    Activity activity;
    /**
     * Static, so every instance shares the session read by the latest buildAuthRequest.
     */
    private static SessionInfo sessionInfo;
    StageConfig stageConfig;
    SmcHttpClient client;
    StringBuffer logBuffer;
    /**
     * True only when the stored ticket is empty; it tells AuthRequestThread to wait for sidInfo.
     */
    boolean needSimRead;
    /**
     * These flags record which SIM readers were started, and so which of sid1 and sid2 the wait
     * loop in AuthRequestThread expects. They are set to true but never reset to false.
     */
    boolean sim1Read;
    boolean sim2Read;
    /**
     * Replaced with a new object for each request that needs SIM reading; authenticate also checks
     * it to see whether an earlier round produced a session id.
     */
    JSONObject sidInfo;
    /**
     * Set at construction; finishAuth logs the total time measured from here.
     */
    private long startTime;
    JsBridge jsBridge;
    CordovaWebView webView;
    /**
     * Lets the 10005 branch of onAuthReturn run once per instance; a second 10005 reply goes to
     * the fallback.
     */
    boolean feedbackSent;

    public HybridInitializer(Activity activity, StageConfig stageConfig, JsBridge jsBridge,
                             StringBuffer logBuffer, CordovaWebView appView) {
        this.client = SmcHttpClient.getInstance();
        this.needSimRead = false;
        this.sim1Read = false;
        this.sim2Read = false;
        this.feedbackSent = false;
        this.startTime = System.currentTimeMillis();
        this.activity = activity;
        this.stageConfig = stageConfig;
        this.jsBridge = jsBridge;
        this.logBuffer = logBuffer;
        this.webView = appView;
    }

    /**
     * Stores the ticket, ticket version, phone numbers and public key from the first element of
     * args through SmcManager. Return codes 10003 and 10004 store an empty ticket and version.
     * Nothing is stored when args is null or its first element is not a JSON object.
     */
    private void saveAuthInfo(JSONArray args) throws JSONException {
        JSONObject authJson = null;
        if (args != null) {
            authJson = args.optJSONObject(0);
        }
        if (authJson != null) {
            PayOrderInfo authInfo = new PayOrderInfo();
            String returnCode = authJson.optString("returnCode");
            if ("10003".equals(returnCode) || "10004".equals(returnCode)) {
                authInfo.setTicket("");
                authInfo.setTicketVersion("");
            } else {
                authInfo.setTicket(WoaSessionChecker.getString(authJson, "ticket"));
                authInfo.setTicketVersion(WoaSessionChecker.getString(authJson, "ticketVersion"));
            }
            authInfo.setPhoneNo1(WoaSessionChecker.getString(authJson, "phoneNo1"));
            authInfo.setPhoneNo2(WoaSessionChecker.getString(authJson, "phoneNo2"));
            authInfo.setPubKey(WoaSessionChecker.getString(authJson, "pubKey"));
            SmcManager.getInstance(this.activity).saveAuthInfo(authInfo);
        }
    }

    /**
     * Builds the device and ticket JSON posted by AuthRequestThread. A retryVerifyPhone flag on
     * args[0] first deletes the wallet database files and is then echoed in the request. Its side
     * effects on needSimRead, sim1Read, sim2Read and sidInfo must be in place before the thread
     * starts, which is why onAuthenticate calls this first.
     */
    private JSONObject buildAuthRequest(JSONArray args) throws JSONException {
        // Reloaded on every request and stored in the static field, which finishAuth later passes
        // to AuthUtil.getEncryptedParams.
        sessionInfo = SmcManager.getInstance(this.activity).getSessionInfo();
        JSONObject returnObj = null;
        if (args != null) {
            returnObj = args.optJSONObject(0);
        }
        // Stays false when args is null or args[0] is not an object, so a first call sends
        // retryVerifyPhone false.
        boolean isRetryVerifyPhone = false;
        if (returnObj != null) {
            isRetryVerifyPhone = returnObj.optBoolean("retryVerifyPhone", false);
            String returnMsg = returnObj.optString("returnMsg", "");
            if (isRetryVerifyPhone) {
                DebugLog.log("SmcService call OpenAPI.loginFeedBack resultCode:" + returnMsg);
                // Remove the local wallet database files
                try {
                    File file = new File(Environment.getExternalStorageDirectory() + "/snda-wpayandroid-data.db");
                    File file2 = new File(Environment.getExternalStorageDirectory() + "/snda-wpayandroid-data.db-journal");
                    if (file.exists()) {
                        file.delete();
                    }
                    if (file2.exists()) {
                        file2.delete();
                    }
                } catch (Exception e) {
                    // A failed delete is only logged; delete results are not checked, and the
                    // request is still built.
                    DebugLog.log("SmcService delete file error:" + e.getMessage());
                }
            }
        }
        JSONObject authObject = new JSONObject();
        // Holds whatever saveAuthInfo stored in an earlier round, which is empty ticket fields
        // after a 10003 or 10004 reply.
        PayOrderInfo authInfo = SmcManager.getInstance(this.activity).getAuthInfo();
        authObject.put("adid", "");
        authObject.put("appId", HybridClientType.SMC_ANDROID_HYBRID.getCode());
        authObject.put("appVersion", AppVersionUtil.getVersionName(this.activity));
        authObject.put("brand", sessionInfo.getBrand());
        authObject.put("cpu", "");
        authObject.put("imei", sessionInfo.getImei());
        authObject.put("imsi1", sessionInfo.getImsi1());
        authObject.put("imsi2", sessionInfo.getImsi2());
        authObject.put("isRoot", sessionInfo.isRoot() ? "Y" : "N");
        authObject.put("localTicket", authInfo.getTicket());
        authObject.put("mcc", "");
        authObject.put("mnc", "");
        authObject.put("model", sessionInfo.getModel());
        authObject.put("networkType", sessionInfo.getNetworkType());
        authObject.put("openUDID", "");
        authObject.put("osType", sessionInfo.getOsType());
        authObject.put("osVersion", sessionInfo.getOsVersion());
        authObject.put("phoneNo1", authInfo.getPhoneNo1());
        authObject.put("phoneNo2", authInfo.getPhoneNo2());
        authObject.put("phoneType", sessionInfo.getPhoneType());
        if (WoaSessionChecker.isEmpty(authInfo.getTicket())) {
            // No local ticket: the SIM session ids are read and sent with the request
            this.needSimRead = true;
            // A fresh object keeps ids from an earlier round from counting as read;
            // AuthRequestThread waits on this instance.
            this.sidInfo = new JSONObject();
            if (sessionInfo == null) {
                sessionInfo = SmcManager.getInstance(this.activity).getSessionInfo();
            }
            if (!WoaSessionChecker.isEmpty(sessionInfo.getImsi1())) {
                DebugLog.log("SmcService sim1 exists");
                // The readers get sidInfo to write sid1 and sid2 into; the wait loop in
                // AuthRequestThread later polls those keys.
                SimReaderOne.init(this.activity, null).login(this.sidInfo);
                this.sim1Read = true;
            }
            if (!WoaSessionChecker.isEmpty(sessionInfo.getImsi2())) {
                DebugLog.log("SmcService sim2 exists");
                WoaLoginManager.init(this.activity, 1).login(this.sidInfo);
                this.sim2Read = true;
            }
            if (this.stageConfig.isTestMode()) {
                DebugLogger.logDebug("SmcService", "sidResult:" + this.sidInfo.toString());
            }
            this.logBuffer.append(withTimestamp("SmcService sidResult:" + this.sidInfo.toString()));
        } else {
            this.needSimRead = false;
            // With a stored ticket, no SIM reader starts and both session ids go out empty.
            authObject.put("phoneVerifySessionId1", "");
            authObject.put("phoneVerifySessionId2", "");
        }
        authObject.put("retryVerifyPhone", isRetryVerifyPhone);
        // Only the MD5 of the stored public key is sent, not the key itself.
        authObject.put("pubKeyHash", MD5Util.encryptMD5(authInfo.getPubKey()));
        authObject.put("resolution", sessionInfo.getResolution());
        authObject.put("ticketVersion", Integer.toString(SmcManager.getInstance(this.activity).getTicketVersion()));
        authObject.put("wifiMac", sessionInfo.getWifiMac());
        if (this.stageConfig.isTestMode()) {
            DebugLogger.logDebug("SmcService", "getAuthRequest： " + authObject.toString());
        }
        this.logBuffer.append(withTimestamp("SmcService getAuthRequest： " + authObject.toString()));
        return authObject;
    }

    /**
     * If building the request throws, no thread starts and the flow finishes at once through the
     * fallback.
     */
    public final void onAuthenticate(JSONArray args) {
        try {
            new AuthRequestThread(this, buildAuthRequest(args)).start();
        } catch (Exception e) {
            DebugLog.logException(e);
            DebugLog.log("SmcService getAuthRequest error...");
            buildFallbackAuth();
        }
    }

    /**
     * Finishes the flow without server auth data. The element added is a string, so
     * optJSONObject(0) in saveAuthInfo returns null and stored auth data stays as it was.
     * finishAuth then goes on to post the order. Returns the array it used.
     */
    final JSONArray buildFallbackAuth() {
        JSONArray emptyArgs = new JSONArray();
        emptyArgs.put("{'ticket':'','phoneNo1':'','phoneNo2':'','pubKey':''}");
        finishAuth(emptyArgs);
        return emptyArgs;
    }
    
    /**
     * Last step of every path. It saves auth data, joins the orderInfo JSON stored in the
     * smc_hybrid preferences into key=value pairs, and encrypts them with sessionInfo. It then
     * posts them to hybridpay.htm and delivers the reply to the page. It blocks the calling thread
     * for the whole post and retry loop.
     */
    final void finishAuth(JSONArray authResult) {
        try {
            saveAuthInfo(authResult);
        } catch (JSONException e) {
            DebugLog.logException(e);
            DebugLog.log("saveAuthInfo error...");
            // buildFallbackAuth calls finishAuth again, which posts the order; this call ends here.
            buildFallbackAuth();
            return;
        }
        String hybridUrl = this.stageConfig.getBaseUrl() + "hybridpay.htm?page=mobile";
        String encryptedParams = null;
        try {
            JSONObject paramsJson = new JSONObject();
            // A missing orderInfo yields "", which new JSONObject rejects, so the catch below
            // shows the encryption error dialog.
            paramsJson.put("orderInfo", this.activity.getSharedPreferences("smc_hybrid", 0).getString("orderInfo", ""));
            String orderInfoStr = paramsJson.getString("orderInfo");
            JSONObject jsonObject = new JSONObject(orderInfoStr);
            StringBuffer sb = new StringBuffer();
            // i counts keys so that only the last pair lacks a trailing &; for example
            // {"a":"1","b":"2"} gives a=1&b=2, in the key order the iterator returns.
            int i = 0;
            int size = jsonObject.length();
            Iterator<?> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (i == size - 1) {
                    sb.append(key + "=" + jsonObject.getString(key));
                } else {
                    sb.append(key + "=" + jsonObject.getString(key) + "&");
                }
                i++;
            }
            encryptedParams = sb.toString();
            JSONObject finalParams = new JSONObject();
            finalParams.put("params", encryptedParams);
            long t1 = System.currentTimeMillis();
            JSONObject encryptedWrapper = AuthUtil.getEncryptedParams(finalParams, this.activity, sessionInfo);
            DebugLog.log("SmcService EncryptedParams cost time:" + (System.currentTimeMillis() - t1) + "ms");
            // From here the variable holds the encrypted string rather than the plain pairs.
            encryptedParams = encryptedWrapper.getString("encryptedParams");
        } catch (Exception e) {
            DebugLog.logError(e);
            DebugLog.log("SmcService getOrderInfo error...");
            showErrorDialog("参数加密失败");
            return;
        }
        try {
            Object finalResult = this.client.postOrder(hybridUrl, encryptedParams);
            DebugLog.log("SmcService 收到服务器的收单返回消息!");
            // Clears the page's report flag so that only a report made after this post ends the
            // loop below.
            JsBridge.resetInvokeJs();
            int retryCount = 0;
            // Load the result into the page until the page reports that it was handled, or the
            // screen is closed
            while (!this.activity.isFinishing()) {
                // The first pass loads at once; later passes wait 200 ms and stop if the page has
                // reported. For example, if the report comes after the second load, the third pass
                // sees it and breaks with retryCount 2.
                if (retryCount > 0) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception ignored) {}
                    if (JsBridge.isInvokeJs()) {
                        break;
                    }
                }
                // loadUrl must run on the UI thread; each pass posts a new runnable, so the page
                // can receive the same result more than once.
                this.activity.runOnUiThread(new LoadUrlRunnable(this, finalResult));
                retryCount++;
                if (JsBridge.isInvokeJs()) {
                    break;
                }
            }
            long t2 = System.currentTimeMillis();
            DebugLog.log("SmcServiceappView.loadUrl(javascript:getLocalData(result,'SDK'); count=" + retryCount + " doAuth total cost time:" + (t2 - this.startTime) + " ms");
        } catch (Exception e) {
            // Errors from postOrder or the loop end in this dialog; no fallback is run.
            showErrorDialog("调用收单接口异常");
        }
    }

    private void showErrorDialog(String message) {
        this.activity.runOnUiThread(new ErrorDialogRunnable(this, message));
    }

    /**
     * Picks the thread for onAuthenticate. With non-null args and no session id from an earlier
     * round, the call is posted to the UI thread. Otherwise it runs directly on the current
     * thread, which is AuthRequestThread when called from onAuthReturn.
     */
    public final void authenticate(JSONArray args) {
        boolean isSidPresent = false;
        if (this.sidInfo != null) {
            // True when sid1 or sid2 is non-empty; for example sid1 "x" and sid2 "" gives true,
            // and both empty gives false.
            if (!("".equals(this.sidInfo.optString("sid1", "")) && "".equals(this.sidInfo.optString("sid2", "")))) {
                isSidPresent = true;
            }
        }
        if (isSidPresent || args == null) {
            onAuthenticate(args);
        } else {
            this.activity.runOnUiThread(new AuthRunnable(this, args));
        }
    }

    /**
     * Prefixes the local time as yyyy-MM-dd HH:mm:ss and appends a newline for logBuffer; on an
     * error it returns msg unchanged, without a newline.
     */
    @SuppressLint("SimpleDateFormat")
    static String withTimestamp(String msg) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return formatter.format(new Date()) + " " + msg + "\n";
        } catch (Exception e) {
            e.printStackTrace();
            return msg;
        }
    }

    /**
     * Runs on AuthRequestThread and dispatches on returnCode. Codes 0, 10001 and 10002 finish.
     * Codes 10003 and 10004 retry until the StageConfig count reaches 3. The first 10005 retries
     * once. Other codes, a missing returnCode or unparsable text go to the fallback.
     */
    void onAuthReturn(String response) {
        try {
            JSONObject resultJson = new JSONObject(response);
            JSONArray args = new JSONArray();
            this.logBuffer.append(withTimestamp("SmcService onAuthReturn response:" + response));
            if (this.stageConfig.isTestMode()) {
                DebugLogger.logDebug("SmcService", "onAuthReturn response:" + response);
            }
            String returnCode = resultJson.getString("returnCode");
            if ("0".equals(returnCode) || "10001".equals(returnCode) || "10002".equals(returnCode)) {
                args.put(resultJson);
                this.finishAuth(args);
            } else if ("10003".equals(returnCode) || "10004".equals(returnCode)) {
                int retryCount = this.stageConfig.getRetryCount();
                args.put(resultJson);
                // For example, a count of 2 saves, sets 3 and retries, and the next 10003 reply
                // sees 3 and finishes. The 10005 branch raises the same count.
                if (retryCount >= 3) {
                    this.finishAuth(args);
                } else {
                    try {
                        // Stores the empty ticket before the retry request is built; a save error
                        // ends the flow in the fallback.
                        this.saveAuthInfo(args);
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                        DebugLog.log("SmcService saveAuthInfo error...");
                        // The fallback finishes the flow, so no retry follows.
                        this.buildFallbackAuth();
                        return;
                    }
                    this.stageConfig.setRetryCount(retryCount + 1);
                    // buildAuthRequest reads retryVerifyPhone from args[0], which is this object,
                    // and deletes the wallet files. getString throws when returnMsg is absent, and
                    // the outer catch turns that into the fallback.
                    resultJson.put("retryVerifyPhone", true);
                    resultJson.put("returnMsg", resultJson.getString("returnMsg"));
                    args.put(resultJson);
                    this.authenticate(args);
                }
            } else if ("10005".equals(returnCode) && !this.feedbackSent) {
                DebugLog.log("SmcService onAuthReturn need OpenAPI.loginFeedBack...");
                this.feedbackSent = true;
                // feedbackSent is true here, so the retry request carries retryVerifyPhone true.
                resultJson.put("retryVerifyPhone", this.feedbackSent);
                resultJson.put("returnMsg", resultJson.getString("returnMsg"));
                args.put(resultJson);
                this.stageConfig.setRetryCount(this.stageConfig.getRetryCount() + 1);
                this.authenticate(args);
            } else {
                DebugLog.log("SmcService invalid returnCode error...");
                this.buildFallbackAuth();
            }
        } catch (Exception e) {
            DebugLog.logError(e);
            DebugLog.log("SmcService invalid returnCode error " + e.getMessage());
            this.buildFallbackAuth();
        }
    }
}
