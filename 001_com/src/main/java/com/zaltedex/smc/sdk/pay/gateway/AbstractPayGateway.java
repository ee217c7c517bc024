package com.zaltedex.smc.sdk.pay.gateway;

import com.zaltedex.smc.sdk.common.Constant;
import com.zaltedex.smc.sdk.common.enums.TransStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the failure result that the gateways hand to their callback: the keys that
 * AbstractPaymentCallback reads, with transStatus FAIL.
 */
public abstract class AbstractPayGateway {

	protected JSONObject errorCallBackJson(String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put(Constant.RETURN_KEY_ORDER_NO, "");
			json.put(Constant.RETURN_KEY_TRANS_STATUS, TransStatus.FAIL.getCode());
			json.put(Constant.RETURN_KEY_MSG, msg);
		} catch (JSONException e) {
			// put with a non-null key and a string value does not throw
		}
		return json;
	}

	protected String errorCallBackMsg(String msg) {
		return errorCallBackJson(msg).toString();
	}
}
