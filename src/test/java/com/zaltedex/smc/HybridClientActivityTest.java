/*
 * Runs HybridClientActivity under Robolectric against the PaymentServer stub from TestServer, with
 * telephony and connectivity set through shadows before each start. Each test starts the screen
 * with the ORDER extra and waits until the page receives its data through the getLocalData
 * javascript URL. It then checks the auth requests the server saw, whether the order came back
 * encrypted, and how closing or losing the network ends the activity.
 */
package com.zaltedex.smc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.zaltedex.smc.login.SimReaderOne;
import com.zaltedex.smc.stub.PaymentServer;

import java.util.Set;

import org.apache.cordova.Config;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HybridClientActivityTest {
    /**
     * The order passed as the orderInfo extra; tests compare its orderNo O100 with what reaches
     * the page.
     */
    static final String ORDER = "{\"orderNo\":\"O100\",\"orderAmount\":\"9.90\"}";

    private PaymentServer server;
    /**
     * Shadowing this manager sets the IMEI, SIM state and subscriber id that the activity reads.
     */
    private final TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // Every test gets the IMEI, but only tests that call insertSim get a ready SIM and a
        // subscriber id.
        shadowOf(tm).setImei("860000000000001");
    }

    @After
    public void tearDown() {
        // Resets the static flag that one test turns off, so it does not carry over into tests run
        // later in the same JVM.
        SimReaderOne.useSimLogin = true;
    }

    private void insertSim() {
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("460001234567890");
    }

    static HybridClientActivity start() {
        return screen().get();
    }

    static ActivityController<HybridClientActivity> screen() {
        // The extras are stage PROD, isDebug true and the ORDER JSON; the controller is returned
        // so a test can drive pause and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HybridClientActivity.class)
                .putExtra("stage", "PROD").putExtra("isDebug", true).putExtra("orderInfo", ORDER);
        return Robolectric.buildActivity(HybridClientActivity.class, intent).create().start().resume();
    }

    private static void network(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Mobile and Wi-Fi always get the same state, so no network type stays available when the
        // network is off.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, on, state));
        }
    }

    private static Set<Thread> authThreads() {
        // A copy of the live-thread keys, filtered to threads whose class simple name is
        // AuthRequestThread.
        Set<Thread> threads = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !thread.getClass().getSimpleName().equals("AuthRequestThread"));
        return threads;
    }

    /** Waits for the order result in the page and answers for the page that it arrived. */
    static JSONObject pageData(HybridClientActivity activity) throws Exception {
        ShadowWebView web = shadowOf(activity.getAppView());
        String prefix = "javascript:getLocalData(";
        // String.valueOf turns a null URL, before anything has loaded, into "null", so the wait
        // keeps polling instead of throwing.
        TestServer.await(() -> String.valueOf(web.getLastLoadedUrl()).startsWith(prefix));
        bridge(activity).setInvokeJs(true);
        String url = web.getLastLoadedUrl();
        // Example: javascript:getLocalData({"orderNo":"O100"},'SDK'); gives {"orderNo":"O100"},
        // cut from after the prefix to the last ,'SDK');.
        return new JSONObject(url.substring(prefix.length(), url.lastIndexOf(",'SDK');")));
    }

    static JsBridge bridge(HybridClientActivity activity) {
        // The bridge is the object the activity registered under the JavaScript name clientApp.
        return (JsBridge) shadowOf(activity.getAppView()).getJavascriptInterface("clientApp");
    }

    @Test
    public void checkoutAuthenticatesPostsEncryptedOrderAndReturnsResult() throws Exception {
        insertSim();
        SubscriptionManager subscriptions = RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class);
        // Adds a second active subscription, id 2 in slot 1, with its own TelephonyManager;
        // SmcManager.getSessionInfo reads slot 1's subscription and asks createForSubscriptionId
        // for this subscriber id.
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        TelephonyManager second = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(second).setSubscriberId("460009876543210");
        shadowOf(tm).setTelephonyManagerForSubscriptionId(2, second);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
        HybridClientActivity activity = start();
        TextView tip = (TextView) activity.splashDialog.findViewById(
                activity.getResources().getIdentifier("msg", "id", activity.getPackageName()));
        assertEquals("正在初始化安全环境…", tip.getText().toString());

        JSONObject data = pageData(activity);
        assertEquals("O100", data.getString("orderNo"));
        assertTrue(data.getBoolean("encrypted"));
        // The first auth request must carry both SIMs' IMSIs and a woa- session id for each.
        JSONObject auth = new JSONObject(server.requests("smc/auth.htm").get(0).body);
        assertTrue(auth.getString("phoneVerifySessionId1").startsWith("woa-"));
        assertEquals("460001234567890", auth.getString("imsi1"));
        assertEquals("460009876543210", auth.getString("imsi2"));
        assertTrue(auth.getString("phoneVerifySessionId2").startsWith("woa-"));

        // Closing with a result finishes the activity with that exact string under
        // SMC_RETURN_VALUE; the log upload that follows must mention getAuthRequest.
        bridge(activity).close("{\"transStatus\":\"01\"}");
        TestServer.await(activity::isFinishing);
        assertEquals("{\"transStatus\":\"01\"}",
                shadowOf(activity).getResultIntent().getStringExtra(HybridClientActivity.SMC_RETURN_VALUE));
        TestServer.await(() -> !server.logs().isEmpty());
        assertTrue(server.logs().get(0).contains("getAuthRequest"));
    }

    @Test
    public void unknownTicketIsDroppedAndPhoneVerifiedAgain() throws Exception {
        insertSim();
        // Saves the ticket EXPIRED under the prefs file and key that SmcManager reads; the test
        // expects two auth requests, the second with an empty localTicket and retryVerifyPhone
        // set, and the order still encrypted.
        RuntimeEnvironment.getApplication().getSharedPreferences("smc_auth", Context.MODE_PRIVATE)
                .edit().putString("ticket", "EXPIRED").commit();
        JSONObject data = pageData(start());

        assertEquals(2, server.requests("smc/auth.htm").size());
        JSONObject retry = new JSONObject(server.requests("smc/auth.htm").get(1).body);
        assertEquals("", retry.getString("localTicket"));
        assertTrue(retry.getBoolean("retryVerifyPhone"));
        assertTrue(data.getBoolean("encrypted"));
    }

    @Test
    public void failedPhoneVerificationRetriesThreeTimesThenSendsOrderPlain() throws Exception {
        // Without insertSim, phone verification fails: the first request plus three retries makes
        // four, and the order reaches the page unencrypted.
        JSONObject data = pageData(start());

        assertEquals(4, server.requests("smc/auth.htm").size());
        assertFalse(data.getBoolean("encrypted"));
        assertEquals("O100", data.getString("orderNo"));
    }

    @Test
    public void sessionNeedingFeedbackIsRetriedOnceThenFallsBack() throws Exception {
        insertSim();
        // With SIM login off, one retry is made, and then the order goes through plain.
        SimReaderOne.useSimLogin = false;
        JSONObject data = pageData(start());

        assertEquals(2, server.requests("smc/auth.htm").size());
        assertTrue(new JSONObject(server.requests("smc/auth.htm").get(1).body).getBoolean("retryVerifyPhone"));
        assertFalse(data.getBoolean("encrypted"));
    }

    @Test
    public void closingTheScreenStopsHandingTheResultToAPageThatNeverAnswers() throws Exception {
        // The snapshot leaves out auth threads that other tests left running; the wait ends once
        // every live auth thread is one that existed before, so this activity's thread has
        // stopped.
        Set<Thread> earlier = authThreads();
        HybridClientActivity activity = start();
        ShadowWebView web = shadowOf(activity.getAppView());
        TestServer.await(() -> String.valueOf(web.getLastLoadedUrl()).startsWith("javascript:getLocalData("));
        bridge(activity).close();

        TestServer.await(() -> earlier.containsAll(authThreads()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageLoadsOnReturnFromTheNetworkSettings() throws Exception {
        // The network is off before the start, so the screen offers the settings dialog; pausing
        // and resuming after turning it back on plays the return from the settings screen.
        network(false);
        ActivityController<HybridClientActivity> screen = screen();
        HybridClientActivity activity = screen.get();
        pageData(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        network(true);
        screen.pause().resume();

        TestServer.await(() -> Config.getStartUrl().equals(shadowOf(activity.getAppView()).getLastLoadedUrl()));
    }

    @Test
    public void noNetworkAsksForSettingsAndCancelCloses() throws Exception {
        network(false);
        HybridClientActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals("网络提示", shadowOf(dialog).getTitle().toString());
        assertEquals("网络不可用，是否打开无线网络设置？", shadowOf(dialog).getMessage().toString());
        // No page URL is loaded while the network is down.
        assertEquals(null, shadowOf(activity.getAppView()).getLastLoadedUrl());
        // The negative button alone must finish the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestServer.await(activity::isFinishing);
    }

    @Test
    public void pageBridgeReachesActivity() throws Exception {
        HybridClientActivity activity = start();
        // The auth flow has ended once the result is in the page, so none of it outlives this test.
        pageData(activity);
        JsBridge bridge = bridge(activity);

        assertEquals(server.baseUrl() + "/html5-gateway/", bridge.getBaseUrl());
        // In this setup getEncryptedParams returns its input unchanged, and setListenPhone answers
        // ok for a numeric argument and fail for x.
        assertEquals("a=1", bridge.getEncryptedParams("a=1"));
        assertTrue(bridge.testMode());
        assertEquals("", bridge.loadHtmlFromLocal());
        assertEquals("ok", bridge.setListenPhone("95588", "2", "6"));
        assertEquals("fail", bridge.setListenPhone("95588", "x", "6"));

        bridge.pushLog("page log line");
        bridge.showInAppBrowser("http://127.0.0.1/help.html");
        bridge.dismissSplashDialog();
        // dismissSplashDialog takes effect later, so the null splash is waited for instead of
        // asserted at once.
        TestServer.await(() -> activity.splashDialog == null);
        assertTrue(activity.logBuffer.toString().contains("page log line"));
        // showInAppBrowser must start an activity whose data is the given URL.
        assertEquals("http://127.0.0.1/help.html", shadowOf(activity).getNextStartedActivity().getDataString());

        bridge.close();
        TestServer.await(activity::isFinishing);
        // close without a result leaves SMC_RETURN_VALUE null.
        assertEquals(null, shadowOf(activity).getResultIntent().getStringExtra(HybridClientActivity.SMC_RETURN_VALUE));
    }
}
