/*
 * Exercises the SMC and Youni payment gateways end to end under Robolectric. Stub checkout and
 * wallet binders are registered as installed services, a local PaymentServer answers version,
 * order and download requests, and each test waits on the main looper until the Result callback
 * holds JSON. Tests that switch the target stage rely on tearDown to set it back to PROD, because
 * the stage is static. Missing apps lead to download flows whose files are checked in the cache
 * directory.
 */
package com.zaltedex.smc.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.webkit.WebView;

import com.quararex.youni.sdk.DownloadWebPage;
import com.quararex.youni.sdk.IBizCallback;
import com.quararex.youni.sdk.IYouniPayApi;
import com.quararex.youni.sdk.YouniPay;
import com.zaltedex.smc.ISFTCheckout;
import com.zaltedex.smc.TestServer;
import com.zaltedex.smc.sdk.callback.AbstractPaymentCallback;
import com.zaltedex.smc.sdk.common.Constant;
import com.zaltedex.smc.sdk.common.enums.Stage;
import com.zaltedex.smc.sdk.common.enums.TransStatus;
import com.zaltedex.smc.sdk.pay.gateway.SMCPayGateway;
import com.zaltedex.smc.sdk.pay.gateway.YouniPayGateway;
import com.zaltedex.smc.stub.PaymentServer;
import com.zaltedex.smc.stub.SmcCheckoutService;
import com.zaltedex.smc.stub.YouniPayService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayGatewayTest {
    /** The caller's callback, as a merchant app writes it. */
    static class Result extends AbstractPaymentCallback {
        /**
         * Volatile so that JSON delivered from a gateway thread is seen by the await loop on the
         * test thread.
         */
        volatile String json;

        @Override
        protected void onPaymentFinished(String callbackJsonStr) {
            json = callbackJsonStr;
        }
    }

    /** A wallet that takes the pay call and stays silent, or refuses it. */
    static class Wallet extends IYouniPayApi.Stub {
        final boolean refuse;
        volatile boolean asked;

        Wallet(boolean refuse) {
            this.refuse = refuse;
        }

        @Override
        public long registerCallback(IBizCallback callback) {
            // A fixed id is enough because unregisterCallback ignores it.
            return 1;
        }

        @Override
        public void unregisterCallback(long callbackId) {
        }

        @Override
        public void pay(String orderInfoJson, String packageName) throws RemoteException {
            // Recorded before any refusal so tests can wait for the call itself; a wallet that
            // does not refuse never answers.
            asked = true;
            if (refuse) {
                throw new RemoteException("wallet busy");
            }
        }
    }

    /**
     * The amount 12.50 and the product book reappear in the success messages the tests expect.
     */
    private static final String ORDER = "{\"orderNo\":\"O1\",\"orderAmount\":\"12.50\",\"productName\":\"book\"}";

    private PaymentServer server;
    private Application app;
    private Activity activity;
    private final Result result = new Result();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The stage is static, so tests that set TEST would otherwise carry it into later tests.
        Constant.setTargetStage(Stage.PROD);
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Package lookups then find the package with this versionCode.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void installSmc() {
        install(SmcCheckoutService.PACKAGE, 5);
        ComponentName service = new ComponentName(SmcCheckoutService.PACKAGE, "com.zaltedex.smc.CheckoutService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        // The filter's action is the ISFTCheckout interface name, so an intent with that action
        // resolves to this component.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(ISFTCheckout.class.getName()));
        // Binding to the component hands back the stub checkout binder created here.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new SmcCheckoutService().onBind(null));
    }

    private void installWallet() {
        installWallet(new YouniPayService().onBind(null));
    }

    private void installWallet(IBinder wallet) {
        // Installed at version 130, while the tests give the server a wallet version of 122.
        install(YouniPayService.PACKAGE, 130);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(YouniPayService.PACKAGE, YouniPayService.CLASS), wallet);
    }

    private static boolean smcPaymentWaitsForService() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A thread parked in WAITING with SMCPayGateway in its stack is taken as a payment
            // blocked on its service connection.
            if (thread.getKey().getState() == Thread.State.WAITING
                    && Arrays.toString(thread.getValue()).contains("SMCPayGateway")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void smcPaymentReachesCallerThroughCheckoutService() throws Exception {
        installSmc();
        // getInstance takes the activity and the callback; the result arrives asynchronously,
        // hence the await.
        SMCPayGateway.getInstance(activity, result).performPay(new JSONObject(ORDER));
        TestServer.await(() -> result.json != null);

        assertTrue(result.isSuccess());
        assertEquals(TransStatus.SUCC, result.getTransStatus());
        // The message joins the success text with the order amount 12.50.
        assertEquals("付款成功 12.50", result.getMsg());
        // The checkout stub starts its pay activity, and the order number must be passed through
        // as an extra.
        Intent payScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmcCheckoutService.PAY_ACTIVITY, payScreen.getComponent().getClassName());
        assertEquals("O1", payScreen.getStringExtra("orderNo"));
    }

    @Test
    public void smcPaymentsWaitingAtOnceEachGetTheirOwnService() throws Exception {
        installSmc();
        Result first = new Result();
        SMCPayGateway.getInstance(activity, first).performPay(new JSONObject(ORDER));
        // The main looper stays still here, so the first payment's connection has not come yet.
        for (int i = 0; i < 500 && !smcPaymentWaitsForService(); i++) {
            // Up to 500 polls of 10 ms, about five seconds, for the first payment to block.
            Thread.sleep(10);
        }
        // From here on, binds connect at once, so the second payment connects while the first
        // still waits; both succeeding shows that each payment keeps its own connection.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        SMCPayGateway.getInstance(activity, result).performPay(new JSONObject(ORDER));
        // Idling inside await delivers the first payment's queued connection.
        TestServer.await(() -> first.json != null && result.json != null);

        assertTrue(first.json, first.isSuccess());
        assertTrue(result.json, result.isSuccess());
    }

    @Test
    public void smcRefusalOfIncompleteOrderIsFailure() throws Exception {
        installSmc();
        SMCPayGateway.getInstance(activity, result).performPay(new JSONObject("{\"orderNo\":\"O2\"}"));
        TestServer.await(() -> result.json != null);

        assertTrue(result.isFailed());
        // Only orderNo is given, so the amount is missing and the empty-order message is expected.
        assertEquals("订单号或金额为空", result.getMsg());
    }

    @Test
    public void smcAppSignedByAnotherCertificateIsRefused() throws Exception {
        installSmc();
        byte[] cert = getClass().getClassLoader().getResourceAsStream("other-signer.der").readAllBytes();
        PackageInfo signed = app.getPackageManager().getPackageInfo(SmcCheckoutService.PACKAGE, 0);
        // Reinstalling with a certificate from other-signer.der makes the signature check fail
        // with the mismatch message.
        signed.signatures = new Signature[] {new Signature(cert)};
        shadowOf(app.getPackageManager()).installPackage(signed);
        SMCPayGateway.getInstance(activity, result).performPay(new JSONObject(ORDER));
        TestServer.await(() -> result.json != null);

        assertTrue(result.isFailed());
        assertEquals("支付失败:SMC安装包证书不匹配", result.getMsg());
    }

    @Test
    public void missingSmcAppIsDownloadedAndOfferedForInstall() throws Exception {
        SMCPayGateway.getInstance(activity, result).performPay(new JSONObject(ORDER));
        // ProgressDialog extends AlertDialog, so it is excluded in order to wait past the download
        // progress to the install prompt.
        TestServer.await(() -> server.requests("/download/smc.apk").size() == 1
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));

        // The version file must have been fetched exactly once.
        assertEquals(1, server.requests("smc_version.json").size());
        // The downloaded file lands in the cache as temp.apk, 4096 bytes long.
        assertEquals(4096, new File(activity.getCacheDir(), "temp.apk").length());
        assertEquals("安装提示", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // No result is sent while the install prompt is shown.
        assertEquals(null, result.json);
    }

    @Test
    public void youniPaymentGetsOrderThenPaysInWallet() throws Exception {
        Constant.setTargetStage(Stage.TEST);
        server.setWalletVersion(YouniPayService.PACKAGE, 122, "", "");
        installWallet();
        YouniPayGateway.getInstance(activity, result).performPay(new JSONObject(ORDER));
        TestServer.await(() -> result.json != null);

        assertTrue(result.json, result.isSuccess());
        assertEquals("付款成功:book", result.getMsg());
        JSONObject reply = new JSONObject(result.json);
        // The reply's orderNo starts with T rather than the merchant's O1.
        assertTrue(reply.getString("orderNo").startsWith("T"));
        // The order request posted to hybridpay.htm must ask only for transaction info.
        JSONObject posted = new JSONObject(server.requests("hybridpay.htm").get(0).body);
        assertTrue(posted.getBoolean("onlyReturnTransInfo"));
        assertEquals(1, server.requests("/switch/list").size());
    }

    @Test
    public void walletVersionWithoutPackageNameKeepsTheKnownWallet() throws Exception {
        Constant.setTargetStage(Stage.TEST);
        // An empty package name in the version info must still let the installed wallet pay.
        server.setWalletVersion("", 122, "", "");
        installWallet();
        YouniPayGateway.getInstance(activity, result).performPay(new JSONObject(ORDER));
        TestServer.await(() -> result.json != null);

        assertTrue(result.json, result.isSuccess());
    }

    @Test
    public void walletRefusingThePayCallIsReported() throws Exception {
        Constant.setTargetStage(Stage.TEST);
        server.setWalletVersion(YouniPayService.PACKAGE, 122, "", "");
        installWallet(new Wallet(true));
        YouniPayGateway.getInstance(activity, result).performPay(new JSONObject(ORDER));
        TestServer.await(() -> result.json != null);

        // The RemoteException thrown by pay is reported through the callback message.
        assertEquals("调用有你支付服务失败", result.getMsg());
    }

    @Test
    public void walletDroppingOutIsReportedAndTheSamePayerPaysAgain() throws Exception {
        // YouniPay is driven directly here, with its own test flag instead of the gateway stage.
        YouniPay.setTEST(true);
        server.setWalletVersion(YouniPayService.PACKAGE, 122, "", "");
        Wallet silent = new Wallet(false);
        installWallet(silent);
        List<String> replies = new CopyOnWriteArrayList<String>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add((String) msg.obj);
            }
        };
        YouniPay pay = new YouniPay(activity);
        String order = "{\"transNo\":\"T7\",\"productName\":\"book\"}";
        pay.pay(order, 1, handler);
        // The silent wallet never answers, so the first reply can come only from the disconnect
        // below.
        TestServer.await(() -> silent.asked);
        // Assumes that the wallet's connection is the first one bound.
        shadowOf(app).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new ComponentName(YouniPayService.PACKAGE, YouniPayService.CLASS));
        // Reinstalling the normal stub lets the same YouniPay instance bind again and pay.
        installWallet();
        pay.pay(order, 1, handler);
        TestServer.await(() -> replies.size() == 2);

        // The first reply reports that the client has exited, and the second reports a successful
        // payment for book.
        assertTrue(replies.get(0), replies.get(0).contains("有你客户端已退出"));
        assertTrue(replies.get(1), replies.get(1).contains("付款成功:book"));
    }

    @Test
    public void youniServerRefusalOfEmptyOrderIsFailure() throws Exception {
        // An empty order makes the stub server refuse it, and its reason follows the order-failure
        // prefix.
        YouniPayGateway.getInstance(activity, result).performPay(new JSONObject());
        TestServer.await(() -> result.json != null);

        assertTrue(result.isFailed());
        assertEquals("生成订单失败:orderNo is missing", result.getMsg());
    }

    @Test
    public void missingWalletOpensDownloadPageWhoseLinksDownloadAndGoBack() throws Exception {
        Constant.setTargetStage(Stage.TEST);
        server.setWalletVersion(YouniPayService.PACKAGE, 122, "", "");
        YouniPayGateway.getInstance(activity, result).performPay(new JSONObject(ORDER));
        // The download page is a dialog that may appear later, so the test waits for it before
        // searching its views for the WebView.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof DownloadWebPage);
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = findWebView(page.getWindow().getDecorView());

        // A walletdownload link carries the file URL in its url parameter and starts the download.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "walletdownload://get?url=" + server.baseUrl() + "/download/wallet.apk");
        TestServer.await(() -> server.requests("/download/wallet.apk").size() == 1);
        // walletback closes the page and reports the payment as processing, with a user-cancelled
        // message.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "walletback://back");
        TestServer.await(() -> result.json != null);

        assertFalse(page.isShowing());
        assertEquals(TransStatus.PROCESSING, result.getTransStatus());
        assertEquals("用户已取消", result.getMsg());
        File apk = new File(activity.getCacheDir(), "jdw_tmp.apk");
        // The download may finish after the callback, so the test waits for the full 4096 bytes
        // before checking that others cannot write the file.
        TestServer.await(() -> apk.length() == 4096);
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    /**
     * A depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
