package com.zaltedex.smc;

import com.zaltedex.smc.ICheckoutCallback;

/** The SMC app's checkout service, as SMCPayGateway calls it. */
interface ISFTCheckout {
    void registerCallback(ICheckoutCallback callback);
    void unregisterCallback(ICheckoutCallback callback);
    String payOrder(String orderJson);
}
