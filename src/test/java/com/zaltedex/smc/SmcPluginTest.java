/*
 * Drives the SmcPlugin Cordova plugin inside a started HybridClientActivity: each test calls
 * execute with an action and JSON arguments and reads the last PluginResult captured by Callback.
 * The secure keyboard is operated by clicking its keys through their view tags, and its output is
 * decrypted here to check the PIN. encryptParam is checked both with and without a saved ticket
 * and public key. Each test starts a fresh activity after the stub server has been reset.
 */
package com.zaltedex.smc;

import android.util.Base64;

import com.zaltedex.smc.keyboard.SafekeyboardDialog;
import com.zaltedex.smc.model.PayOrderInfo;
import com.zaltedex.smc.stub.PaymentServer;
import com.zaltedex.smc.utils.SmcManager;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import java.security.MessageDigest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmcPluginTest {
    /** What the plugin sends back to the page. */
    static class Callback extends CallbackContext {
        volatile PluginResult result;

        Callback(HybridClientActivity activity) {
            super("cb1", activity.getAppView());
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }
    }

    private PaymentServer server;
    private HybridClientActivity activity;
    private CordovaPlugin plugin;
    private Callback callback;

    @Before
    public void setUp() throws Exception {
        // Must run first: it points the smc.server property at the stub's address before the
        // activity starts, and clears earlier requests.
        server = TestServer.get();
        activity = HybridClientActivityTest.start();
        HybridClientActivityTest.pageData(activity);
        plugin = activity.getAppView().pluginManager.getPlugin("SmcPlugin");
        callback = new Callback(activity);
    }

    private SafekeyboardDialog showKeyboard() throws Exception {
        JSONArray args = new JSONArray("[{\"inputId\":\"pwd\",\"tips\":\"请输入支付密码\",\"length\":6,\"changePwd\":true}]");
        assertTrue(plugin.execute("showSafeKeyboard", args, callback));
        // The dialog may appear after execute returns, so the main looper is run until it is the
        // latest dialog.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof SafekeyboardDialog);
        return (SafekeyboardDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(SafekeyboardDialog dialog, String key) {
        // Keys are found by their view tag: a digit, del, ok or cancel.
        dialog.getWindow().getDecorView().findViewWithTag(key).performClick();
    }

    @Test
    public void safeKeyboardReturnsEncryptedPin() throws Exception {
        SafekeyboardDialog dialog = showKeyboard();
        // Presses 1 to 7, then del, then 0. With length 6 the seventh digit is dropped, del
        // removes the 6, and 0 gives 123450, the asserted PIN.
        for (String digit : "1234567".split("")) {
            press(dialog, digit);
        }
        press(dialog, "del");
        press(dialog, "0");
        press(dialog, "ok");

        JSONObject json = new JSONObject(callback.result.getMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), callback.result.getStatus());
        assertEquals("pwd", json.getString("inputId"));
        assertEquals(6, json.getInt("length"));
        String key = new String(Base64.decode(json.getString("encryptKey"), Base64.DEFAULT), "UTF-8");
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The AES key is the MD5 digest of the Base64-decoded encryptKey text, giving a 16-byte
        // key used in ECB mode with PKCS5 padding.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
        assertEquals("123450", new String(aes.doFinal(Base64.decode(json.getString("encryptPwd"), Base64.DEFAULT)), "UTF-8"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void safeKeyboardCancelIsReported() throws Exception {
        SafekeyboardDialog dialog = showKeyboard();
        press(dialog, "9");
        press(dialog, "cancel");
        // The cancel result may come later, so the test waits for it before reading.
        TestServer.await(() -> callback.result != null);

        JSONObject json = new JSONObject(callback.result.getMessage());
        assertTrue(json.getBoolean("onCancel"));
        assertEquals("pwd", json.getString("inputId"));
        assertFalse(json.has("encryptPwd"));
    }

    @Test
    public void encryptParamSealsParamsForTheTicketHolder() throws Exception {
        PayOrderInfo auth = new PayOrderInfo();
        auth.setTicket("TK9");
        auth.setPubKey(server.publicKey());
        // The saved ticket and the stub's public key make encryptParam seal the params, so the
        // plain orderNo must not appear in the output.
        SmcManager.getInstance(activity).saveAuthInfo(auth);

        assertTrue(plugin.execute("encryptParam", new JSONArray("[{\"params\":\"orderNo=O7\"}]"), callback));
        String sealed = new JSONObject(callback.result.getMessage()).getString("encryptedParams");
        assertTrue(sealed, sealed.startsWith("encryptedData=") && sealed.contains("&encryptedKey="));
        assertFalse(sealed.contains("orderNo"));
    }

    @Test
    public void encryptParamWithoutTicketPassesParamsThrough() throws Exception {
        assertTrue(plugin.execute("encryptParam", new JSONArray("[{\"params\":\"orderNo=O7\"}]"), callback));
        assertEquals("orderNo=O7", new JSONObject(callback.result.getMessage()).getString("encryptedParams"));
    }

    @Test
    public void badArgumentsAndUnknownActionsAreRefused() throws Exception {
        // A missing inputId refuses the keyboard, missing params give JSON_EXCEPTION and an
        // unknown action gives ILLEGAL_ACCESS_EXCEPTION, with execute returning false each time.
        assertFalse(plugin.execute("showSafeKeyboard", new JSONArray("[{\"tips\":\"x\"}]"), callback));
        assertFalse(plugin.execute("encryptParam", new JSONArray("[{}]"), callback));
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), callback.result.getStatus());
        assertFalse(plugin.execute("pay", new JSONArray(), callback));
        assertEquals(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION.ordinal(), callback.result.getStatus());
    }
}
