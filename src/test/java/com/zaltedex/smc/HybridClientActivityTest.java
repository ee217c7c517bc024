package com.zaltedex.smc;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.zaltedex.smc.stub.PaymentServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HybridClientActivityTest {
    private PaymentServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setImei("860000000000001");
    }

    @Test
    public void checkoutAuthenticatesPostsOrderAndReturnsResult() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HybridClientActivity.class)
                .putExtra("stage", "PROD").putExtra("isDebug", true)
                .putExtra("orderInfo", "{\"orderNo\":\"O100\",\"orderAmount\":\"9.90\"}");
        ActivityController<HybridClientActivity> controller =
                Robolectric.buildActivity(HybridClientActivity.class, intent).create().start().resume();
        HybridClientActivity activity = controller.get();
        WebView webView = activity.getAppView();
        ShadowWebView shadowWebView = shadowOf(webView);
        TestServer.await(() -> String.valueOf(shadowWebView.getLastLoadedUrl()).startsWith("javascript:getLocalData("));
        JsBridge bridge = (JsBridge) shadowWebView.getJavascriptInterface("clientApp");
        bridge.setInvokeJs(true);

        assertEquals(1, server.requests("smc/auth.htm").size());
        String page = shadowWebView.getLastLoadedUrl();
        System.out.println(page);
        assertTrue(page, page.contains("\"orderNo\":\"O100\""));

        bridge.close("{\"transStatus\":\"01\"}");
        TestServer.await(() -> activity.isFinishing());
        assertEquals("{\"transStatus\":\"01\"}", shadowOf(activity).getResultIntent().getStringExtra(HybridClientActivity.SMC_RETURN_VALUE));
        TestServer.await(() -> !server.logs().isEmpty());
    }
}
