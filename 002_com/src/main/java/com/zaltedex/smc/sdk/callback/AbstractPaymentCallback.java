/*
 * Turns the JSON string given to onFinished into a JSONObject kept in callbackJson, then passes
 * the same string to the subclass through onPaymentFinished. isSuccess, isFailed, getTransStatus
 * and getMsg read that stored object afterwards, so they reflect the last string that parsed.
 */
package com.zaltedex.smc.sdk.callback;

import com.zaltedex.smc.sdk.common.Constant;
import com.zaltedex.smc.sdk.common.enums.TransStatus;
import com.zaltedex.smc.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付回调实现
 * 
 *
 */
public abstract class AbstractPaymentCallback extends IDispatcherCallback{
	private final static String TAG = "AbstractPaymentCallback";
	/**
	 * Starts empty, so the readers work before any result arrives: getTransStatus then gives null,
	 * isFailed gives true and isSuccess gives false.
	 */
	private JSONObject callbackJson = new JSONObject();
	
	public AbstractPaymentCallback() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see com.zaltedex.smc.sdk.callback.IDispatcherCallback#onFinished(java.lang.String)
	 */
	@Override
	public void onFinished(String callbackJsonStr) {
		try {
			// A string that fails to parse throws here, so onPaymentFinished is skipped and the
			// earlier object stays; exceptions from onPaymentFinished are likewise only logged.
			callbackJson = new JSONObject(callbackJsonStr);
			onPaymentFinished(callbackJsonStr);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}
	
	/**
	 * 支付成功标志
	 * 
	 * @return
	 */
	public boolean isSuccess() {
		TransStatus status = getTransStatus();
		if(status != null) {
			return status.isSuccess();
		}
		
		return false;
	}
	
	/**
	 * 支付失败标志
	 * 
	 * @return
	 */
	public boolean isFailed() {
		TransStatus status = getTransStatus();
		if(status != null) {
			return status.isFailed();
		}
		
		// A missing status counts as failed, yet a known status other than FAIL, such as "05",
		// makes both isFailed and isSuccess false.
		return true;
	}
	
	/**
	 * 返回交易状态
	 * 
	 * @return
	 */
	public TransStatus getTransStatus() {
		try {
			// A missing key makes get throw, which ends in the final null; otherwise the value is
			// read as a string, so {"transStatus":"01"} gives SUCC and an unknown code gives null.
			if(callbackJson.get(Constant.RETURN_KEY_TRANS_STATUS) == null) {
				return null;
			}
			
			return TransStatus.getByCode(callbackJson.getString(Constant.RETURN_KEY_TRANS_STATUS));
		} catch (JSONException e) {
		}
		
		return null;
	}
	
	/**
	 * 返回交易进一步的信息
	 * 
	 * @return
	 */
	public String getMsg() {
		try {
			return callbackJson.getString(Constant.RETURN_KEY_MSG);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
			return "error:" + e.getMessage();
		}
	}
	
	/**
	 * Callback 回调实现方法
	 * @param callbackJsonStr
	 */
	protected abstract void onPaymentFinished(String callbackJsonStr);
}
