/*
 * Robolectric tests that pin down how a payment result is read from its JSON, how
 * ActivityCallbackManager hands out and takes back callback ids, how TransStatus codes map to
 * success or failure, and that every Stage builds its URLs on the test server. The stage loop
 * changes the target stage through a static call, so tearDown puts it back to PROD after each
 * test.
 */
package com.zaltedex.smc.sdk;

import com.zaltedex.smc.TestServer;
import com.zaltedex.smc.sdk.callback.AbstractPaymentCallback;
import com.zaltedex.smc.sdk.callback.ActivityCallbackManager;
import com.zaltedex.smc.sdk.callback.IDispatcherCallback;
import com.zaltedex.smc.sdk.common.Constant;
import com.zaltedex.smc.sdk.common.enums.Stage;
import com.zaltedex.smc.sdk.common.enums.TransStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentResultTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so every test starts with its own
     * fresh Result.
     */
    private final PayGatewayTest.Result result = new PayGatewayTest.Result();

    @After
    public void tearDown() {
        // Without this reset, the last stage set in the stage loop would stay in force for tests
        // that run later.
        Constant.setTargetStage(Stage.PROD);
    }

    @Test
    public void callbackReadsStatusAndMessage() {
        result.onFinished("{\"transStatus\":\"01\",\"msg\":\"ok\"}");
        assertTrue(result.isSuccess());
        assertFalse(result.isFailed());
        assertEquals("ok", result.getMsg());
    }

    @Test
    public void unknownOrMissingStatusCountsAsFailure() {
        // "99" is not a known code, so the status is null, and the test expects a null status to
        // count as failed with an "error:" message.
        result.onFinished("{\"transStatus\":\"99\"}");
        assertNull(result.getTransStatus());
        assertTrue(result.isFailed());
        assertFalse(result.isSuccess());
        assertTrue(result.getMsg().startsWith("error:"));

        // After input that does not parse, json must still hold the previous payload rather than
        // the bad text.
        result.onFinished("not json");
        assertEquals("{\"transStatus\":\"99\"}", result.json);
    }

    @Test
    public void callbacksAreHandedOutOnce() {
        // A null callback gets id 0, which is why first > 0 below tells a real id apart from that
        // case.
        assertEquals(0L, ActivityCallbackManager.addCallback(null));
        long first = ActivityCallbackManager.addCallback(result);
        // Adding the same object twice gives two distinct ids that grow with each call.
        long second = ActivityCallbackManager.addCallback(result);
        assertTrue(second > first && first > 0);
        assertSame(result, ActivityCallbackManager.removeCallback(first));
        // An id can be removed only once, and a second removal gives null.
        assertNull(ActivityCallbackManager.removeCallback(first));
        assertFalse(ActivityCallbackManager.isCallbackExist(first));
        assertTrue(ActivityCallbackManager.isCallbackExist(second));
    }

    @Test
    public void statusLookupsByCodeAndByResultJson() {
        assertSame(TransStatus.FAIL, TransStatus.getByCode("02"));
        assertTrue(TransStatus.FAIL.isFailed());
        // TIMEOUT counts as neither success nor failure, a third outcome.
        assertFalse(TransStatus.TIMEOUT.isFailed() || TransStatus.TIMEOUT.isSuccess());
        assertNull(TransStatus.getByCode(null));
        // This second TransStatus reads the whole result JSON: "01" is success, an empty string
        // counts as failed, and "00" is not failed.
        assertTrue(com.zaltedex.smc.enums.TransStatus.isSuccess("{\"transStatus\":\"01\"}"));
        assertTrue(com.zaltedex.smc.enums.TransStatus.isFailed(""));
        assertFalse(com.zaltedex.smc.enums.TransStatus.isFailed("{\"transStatus\":\"00\"}"));
    }

    @Test
    public void everyStageReachesTheServerThatTheSettingNames() throws Exception {
        String server = TestServer.get().baseUrl();
        for (Stage stage : Stage.values()) {
            Constant.setTargetStage(stage);
            // The URL is the failure message, and the trailing "/" keeps a base URL that merely
            // shares a prefix, such as another port, from passing.
            assertTrue(Constant.getOrderURL(), Constant.getOrderURL().startsWith(server + "/"));
            assertTrue(Constant.getAPKVersionURL().startsWith(server + "/smc/"));
        }
    }
}
