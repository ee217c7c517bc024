/*
 * Checks how SMS verification codes reach the page. An inserted inbox row notifies the observers,
 * which query SmsInbox, cut the code out of the body and load javascript:setSMS with it, or hand
 * the body to a Handler in the case of the twin observer. The cut uses a start and length given by
 * the page, otherwise the characters after the full-width colon.
 */
package com.zaltedex.smc;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltedex.smc.sms.SmsInboxObserver;
import com.zaltedex.smc.sms.SmsObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {
    private HybridClientActivity activity;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // The cursor list is static, so it is emptied before each test to keep index 0 pointing at
        // this test's first query.
        SmsInbox.cursors.clear();
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        activity = HybridClientActivityTest.start();
        HybridClientActivityTest.pageData(activity);
        web = shadowOf(activity.getAppView());
    }

    private void receive(String from, String body) {
        ContentValues sms = new ContentValues();
        sms.put("address", from);
        sms.put("body", body);
        sms.put("read", "0");
        activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        // Idling the main looper lets the change notification run the observer before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeAtThePageGivenPlaceReachesThePage() {
        assertEquals("ok", HybridClientActivityTest.bridge(activity).setListenPhone("95588", "4", "6"));
        // With start 4 and length 6, the four characters before index 4 are skipped, so 123456 is
        // taken.
        receive("95588", "您的验证123456，请勿泄露");
        assertEquals("javascript:setSMS('123456');", web.getLastLoadedUrl());
    }

    @Test
    public void withoutPlaceTheSixCharactersAfterTheColonAreTaken() {
        receive("10690079", "验证码：654321。五分钟内有效");
        assertEquals("javascript:setSMS('654321');", web.getLastLoadedUrl());
        assertTrue(SmsInbox.cursors.get(0).isClosed());
    }

    @Test
    public void fewerThanSixCharactersAfterTheColonAreTakenAsTheyAre() {
        receive("10690079", "验证码：4821");
        assertEquals("javascript:setSMS('4821');", web.getLastLoadedUrl());
    }

    @Test
    public void unlistedSenderIsIgnoredAndUnsetListFails() {
        String before = web.getLastLoadedUrl();
        receive("12345", "验证码：111111");
        assertEquals(before, web.getLastLoadedUrl());
        assertEquals("fail", SmsInboxObserver.setPhoneList(null, "1", "6"));
    }

    @Test
    public void twinObserverHandsNewestListedSmsToItsHandler() {
        receive("10690882", "旧短信：000000");
        // Both rows match, and the inbox returns the newest first, so only the later body should
        // arrive.
        receive("10690882", "验证码：222222");
        Message[] got = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles the message once handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        };
        assertEquals("ok", SmsObserver.setPhoneList("95599", "3", "6"));
        new SmsObserver(activity, handler).onChange(false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("验证码：222222", got[0].getData().getString("sms"));
        assertEquals(3, got[0].getData().getInt("noteStart"));
        for (android.database.Cursor cursor : SmsInbox.cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
