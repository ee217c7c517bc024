/*
 * Stand-in for the SMC app's checkout service (another app, not rebuilt here): the ISFTCheckout
 * that SMCPayGateway binds. payOrder asks the registered callback to open the SMC pay screen for
 * the order, then answers the result JSON: paid (transStatus 01) for an order with orderNo and
 * orderAmount, failed (02) with the reason otherwise.
 */
package com.zaltedex.smc.stub;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.zaltedex.smc.ICheckoutCallback;
import com.zaltedex.smc.ISFTCheckout;

import org.json.JSONException;
import org.json.JSONObject;

public class SmcCheckoutService extends Service {
    public static final String PACKAGE = "com.zaltedex.smc";
    public static final String PAY_ACTIVITY = "com.zaltedex.smc.PayActivity";

    private final ISFTCheckout.Stub binder = new ISFTCheckout.Stub() {
        private ICheckoutCallback callback;

        @Override
        public void registerCallback(ICheckoutCallback cb) {
            callback = cb;
        }

        @Override
        public void unregisterCallback(ICheckoutCallback cb) {
            if (callback == cb) {
                callback = null;
            }
        }

        @Override
        public String payOrder(String orderJson) throws RemoteException {
            try {
                JSONObject order = new JSONObject(orderJson);
                JSONObject result = new JSONObject().put("orderNo", order.optString("orderNo"));
                if (order.optString("orderNo").length() == 0 || order.optString("orderAmount").length() == 0) {
                    return result.put("transStatus", "02").put("msg", "订单号或金额为空").toString();
                }
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderNo", order.optString("orderNo"));
                    callback.startActivity(PACKAGE, PAY_ACTIVITY, Process.myPid(), bundle);
                }
                return result.put("transStatus", "01").put("msg", "付款成功 " + order.optString("orderAmount")).toString();
            } catch (JSONException e) {
                return "{\"transStatus\":\"02\",\"msg\":\"订单格式错误\"}";
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
