/*
 * Stand-in for the Youni wallet's PayService (another app, not rebuilt here): the IYouniPayApi
 * that YouniPay binds. pay answers every registered callback with the result for the order:
 * paid (transStatus 01) when it carries a transNo, failed (02) otherwise.
 */
package com.zaltedex.smc.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.quararex.youni.sdk.IBizCallback;
import com.quararex.youni.sdk.IYouniPayApi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class YouniPayService extends Service {
    public static final String PACKAGE = "com.quararex.youni.wallet";
    public static final String CLASS = "com.quararex.youni.sdk.PayService";

    private final Map<Long, IBizCallback> callbacks = new ConcurrentHashMap<Long, IBizCallback>();
    private final AtomicLong ids = new AtomicLong();

    private final IYouniPayApi.Stub binder = new IYouniPayApi.Stub() {
        @Override
        public long registerCallback(IBizCallback callback) {
            long id = ids.incrementAndGet();
            callbacks.put(id, callback);
            return id;
        }

        @Override
        public void unregisterCallback(long callbackId) {
            callbacks.remove(callbackId);
        }

        @Override
        public void pay(String orderInfoJson, String packageName) throws RemoteException {
            String result;
            try {
                JSONObject order = new JSONObject(orderInfoJson);
                String transNo = order.optString("transNo");
                result = new JSONObject().put("transNo", transNo)
                        .put("transStatus", transNo.length() > 0 ? "01" : "02")
                        .put("msg", transNo.length() > 0 ? "付款成功:" + order.optString("productName") : "交易号为空")
                        .toString();
            } catch (JSONException e) {
                result = "{\"transStatus\":\"02\",\"msg\":\"订单格式错误\"}";
            }
            for (IBizCallback callback : callbacks.values()) {
                callback.onComplete(result);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
