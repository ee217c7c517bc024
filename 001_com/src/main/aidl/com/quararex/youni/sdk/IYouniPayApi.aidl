package com.quararex.youni.sdk;

import com.quararex.youni.sdk.IBizCallback;

/** The Youni wallet's PayService, as YouniPay calls it. */
interface IYouniPayApi {
    long registerCallback(IBizCallback callback);
    void unregisterCallback(long callbackId);
    void pay(String orderInfoJson, String packageName);
}
