package com.zaltedex.smc.sdk.pay.gateway;

import org.json.JSONObject;

/**
 * A payment channel: performPay starts the payment of one order, and the result JSON reaches the
 * IDispatcherCallback the gateway was made with.
 */
public interface IPayGateway {
	void performPay(JSONObject orderJson);
}
