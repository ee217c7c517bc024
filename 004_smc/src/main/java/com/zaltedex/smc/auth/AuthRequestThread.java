/*
 * Background thread that sends the auth request built by HybridInitializer to the server's
 * smc/auth.htm. When needSimRead is set, it first polls the shared sidInfo, which the SIM readers
 * started in buildAuthRequest fill in. It then copies the session ids into the request. The server
 * reply goes to onAuthReturn on this same thread, so the whole order step that follows also runs
 * here. Any exception sends the flow to buildFallbackAuth instead.
 */
package com.zaltedex.smc.auth;

import com.zaltedex.smc.utils.DebugLog;
import com.zaltedex.smc.utils.DebugLogger;

import org.json.JSONObject;

final class AuthRequestThread extends Thread {

    private final JSONObject request;
    final HybridInitializer initializer;

    AuthRequestThread(HybridInitializer initializer, JSONObject request) {
        this.initializer = initializer;
        this.request = request;
    }

    @Override
    public final void run() {
        JSONObject requestObj = this.request;
        try {
            String requestStr;
            // needSimRead, sim1Read, sim2Read and sidInfo were all set by buildAuthRequest before
            // this thread was started.
            if (this.initializer.needSimRead) {
                long t1 = System.currentTimeMillis();
                // Wait up to 60 x 50 ms for the session ids of the SIM cards being read
                for (int waitCount = 0; waitCount < 60 && (this.initializer.sim1Read && this.initializer.sim2Read ? !this.initializer.sidInfo.has("sid1") || !this.initializer.sidInfo.has("sid2") : this.initializer.sim1Read ? !this.initializer.sidInfo.has("sid1") : this.initializer.sim2Read && !this.initializer.sidInfo.has("sid2")); waitCount++) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                DebugLog.log("SmcServicedoAuth readSIM end cost Time=" + (System.currentTimeMillis() - t1) + "ms");
                // optString falls back to "", so a SIM whose id did not arrive within the wait is
                // sent with an empty session id.
                requestObj.put("phoneVerifySessionId1", this.initializer.sidInfo.optString("sid1", ""));
                requestObj.put("phoneVerifySessionId2", this.initializer.sidInfo.optString("sid2", ""));
            }
            requestStr = requestObj.toString();
            this.initializer.logBuffer.append(HybridInitializer.withTimestamp("SmcService onAuthReturn request:" + requestStr));
            if (this.initializer.stageConfig.isTestMode()) {
                DebugLogger.logDebug("SmcService", "onAuthReturn request:" + requestStr);
            }
            long t2 = System.currentTimeMillis();
            String authUrl = this.initializer.stageConfig.getBaseUrl() + "smc/auth.htm";
            Object authResult = this.initializer.client.postAuth(authUrl, requestStr);
            DebugLog.log("SmcService sendToService Auth cost time:" + (System.currentTimeMillis() - t2) + "ms");
            // The reply text is handed on as it is; a null reply throws here and ends in the
            // fallback below.
            this.initializer.onAuthReturn(authResult.toString());
        } catch (Exception e) {
            DebugLog.logException(e);
            DebugLog.log("SmcService auth error...");
            this.initializer.buildFallbackAuth();
        }
    }
}
