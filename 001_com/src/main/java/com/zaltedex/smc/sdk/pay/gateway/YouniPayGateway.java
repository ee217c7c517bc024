/*
 * Pays through the YouniPay library after fetching transaction details from the order server.
 * performPay starts AcquireOrderTask, whose doInBackground posts the order and reduces the reply
 * to five transInfo fields or to an error JSON. onPostExecute, on the main thread, either reports
 * a FAIL result or passes the fields to performYouniPay, which hands youniCallBack to YouniPay.
 * Every path ends by removing the dispatcher callback under callbackId, so it is called once;
 * setCallbackId changes which key is removed.
 */
package com.zaltedex.smc.sdk.pay.gateway;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.zaltedex.smc.sdk.callback.ActivityCallbackManager;
import com.zaltedex.smc.sdk.callback.IDispatcherCallback;
import com.zaltedex.smc.sdk.common.Constant;
import com.zaltedex.smc.sdk.common.enums.Stage;
import com.zaltedex.smc.sdk.common.enums.TransStatus;
import com.zaltedex.smc.sdk.http.SimpleHttpClient;
import com.zaltedex.smc.sdk.utils.LogUtil;
import com.quararex.youni.sdk.YouniPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优你支付，调用SMC的YouniPay支付
 */
public class YouniPayGateway extends AbstractPayGateway implements IPayGateway {
	private static final String TAG = "YouniPayGateway";
	private final int myWhat = 1;
	private Long callbackId = 0L;
	private Context mContext;

	public static synchronized YouniPayGateway getInstance(Context context,
			IDispatcherCallback gatewayCallback) {
		return new YouniPayGateway(context, gatewayCallback);
	}

	public void setCallbackId(Long callbackId) {
		this.callbackId = callbackId;
	}

	private YouniPayGateway(Context context, IDispatcherCallback gatewayCallback) {
		callbackId = ActivityCallbackManager.addCallback(gatewayCallback);
		mContext = context;
	}

	/**
	 * 获取支付信息
	 * 
	 * @param orderInfo
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void performPay(JSONObject orderInfo) {
		try {
			AcquireOrderTask task = new AcquireOrderTask();
			// On newer versions the thread pool executor is used so this request is not queued
			// behind other tasks on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						orderInfo);
			} else {
				task.execute(orderInfo);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e);
			handleOnError("生成订单失败:" + e.getMessage());
		}
	}

	/**
	 * 获取订单信息
	 * 
	 */
	public class AcquireOrderTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			try {
				JSONObject payJson = new JSONObject();
				SimpleHttpClient http = SimpleHttpClient.INSTANCE();
				JSONObject orderJson = params[0];
				// 仅要求返回交易信息
				orderJson.put("onlyReturnTransInfo", true);
				String response = (String) http.sendPostMessage(Constant.getOrderURL(), orderJson);// 获取订单信息
				JSONObject result = new JSONObject(response);
				String errorMsg = result.optString("message");
				// optString gives an empty string when "message" is missing, so only a non-empty
				// message counts as a server error.
				if (errorMsg != null && !errorMsg.equals("")) {							
					LogUtil.e(TAG, "生成订单失败:" + errorMsg);							
					return errorCallBackJson("生成订单失败:" + errorMsg);					
				}
				// A missing transInfo makes getJSONObject throw, and the catch below turns that
				// into an error JSON.
				JSONObject orderResult = result.getJSONObject("transInfo");
				// A non-empty transNo is required; the other four fields fall back to empty
				// strings when missing.
				if (orderResult != null && orderResult.optString("transNo").length() > 0) {
					payJson.put("transNo", orderResult.optString("transNo"));
					payJson.put("sessionId", orderResult.optString("sessionId"));
					payJson.put("tokenId", orderResult.optString("tokenId"));
					payJson.put("productName",orderResult.optString("productName"));
					payJson.put("customerName",orderResult.optString("customerName"));
					return payJson;
				} else {
					LogUtil.e(TAG, "生成订单失败,订单号为空！");
					return errorCallBackJson("生成订单失败，订单号为空！");
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e);
				return errorCallBackJson("创建订单失败:" + e.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Only a result whose transStatus code maps to FAIL ends here; anything else is handed
			// to performYouniPay as a string.
			if (result != null
					&& TransStatus.getByCode(result.optString("transStatus")) == TransStatus.FAIL) {
				IDispatcherCallback callback = ActivityCallbackManager.removeCallback(callbackId);
				if (callback != null) {
					callback.onFinished(result.toString());
				}
			} else {
				performYouniPay(result.toString());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 调用优你支付
	 * 
	 * @param payJsonString
	 */
	private void performYouniPay(String payJsonString) {
		try {
			YouniPay youniPay = new YouniPay(mContext);
			// Only the PROD stage turns test mode off; every other stage runs YouniPay in test
			// mode. setTEST is static, so it applies to all YouniPay instances.
			if (Constant.getTargetStage() == Stage.PROD) {
				YouniPay.setTEST(false);
			} else {
				YouniPay.setTEST(true);
			}
			// youniCallBack ignores msg.what and reads only msg.obj as the result string.
			youniPay.pay(payJsonString, myWhat, youniCallBack);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
			handleOnError("支付失败:" + e.getMessage());
		}
	}

	/**
	 * 优你回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler youniCallBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			IDispatcherCallback callback = ActivityCallbackManager.removeCallback(callbackId);
			if (callback != null) {
				callback.onFinished(convertGatewayCallbackMessage((String)msg.obj));
			}
		}
	};
	
	/**
	 * Used when starting the task or the YouniPay call throws; the message is wrapped by
	 * errorCallBackMsg and sent through the same one-time callback.
	 */
	private void handleOnError(String errorMsg){
		String errorJson=errorCallBackMsg(errorMsg);	
		IDispatcherCallback callback = ActivityCallbackManager.removeCallback(callbackId);
		if (callback != null) {
			callback.onFinished(errorJson);
		}
	}

	/**
	 * Renames transNo to orderNo and keeps transStatus and msg, with missing keys as empty
	 * strings. For example, {"transNo":"T1","transStatus":"S"} gives
	 * {"orderNo":"T1","transStatus":"S","msg":""}. Text that is not JSON becomes an error message
	 * instead.
	 */
	private String convertGatewayCallbackMessage(String youniMsg) {
		JSONObject youniJson;
		try {			
			youniJson = new JSONObject(youniMsg);
			JSONObject json = new JSONObject();
			json.put("orderNo", youniJson.optString("transNo"));
			json.put("transStatus", youniJson.optString("transStatus"));
			json.put("msg", youniJson.optString("msg"));
			return json.toString();
		} catch (JSONException e) {			
			return errorCallBackMsg(e.getMessage());
		}		
	}
}
