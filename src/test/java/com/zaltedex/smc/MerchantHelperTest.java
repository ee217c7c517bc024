/*
 * Checks order signing and the MD5 helper. A client-signed OrderInfo gives JSON with its session
 * id and an MD5 signature, never the sender key itself, and a blank OrderInfo gives neither JSON
 * nor an order string.
 */
package com.zaltedex.smc;

import com.zaltedex.smc.codec.MD5Util;
import com.zaltedex.smc.utils.OrderInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MerchantHelperTest {

    @Test
    public void orderJsonIsSignedWithSenderKey() throws Exception {
        OrderInfo order = new OrderInfo();
        order.setSignFromClient(true);
        order.setSenderId("M1");
        order.setOrderNo("O1");
        order.setOrderAmount("1.00");
        order.setSessionId("S1");
        order.setSenderKey("secret");

        JSONObject json = order.getOrderInfoJson();
        assertEquals("S1", json.getString("sessionId"));
        assertFalse(json.has("senderKey"));
        // The signature input is a fixed prefix, then sender M1, order O1, amount 1.00, sign type
        // MD5 and the key last, so reordering any field changes the hash.
        assertEquals(MD5Util.encryptMD5("B2CPaymentV4.1.1.1.1UTF-8M1O11.00MD5secret"), json.getString("signMsg"));
    }

    @Test
    public void unsignedOrderGivesNoJson() {
        assertNull(new OrderInfo().getOrderInfoJson());
        assertNull(new OrderInfo().getOrderInfo());
    }

    @Test
    public void md5IsUpperHexAndEmptyForNothing() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.encryptMD5("abc"));
        assertEquals("", MD5Util.encryptMD5(""));
    }
}
