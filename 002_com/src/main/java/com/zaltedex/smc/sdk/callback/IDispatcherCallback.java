package com.zaltedex.smc.sdk.callback;

/**
 * 所有回调的抽象
 * 
 *
 */
public abstract class IDispatcherCallback {
	/**
	 * 支付跳转后，返回的结果回调此方法
	 * @param callbackJsonStr 回调参数
	 */
	public abstract void onFinished(String callbackJsonStr);
}
