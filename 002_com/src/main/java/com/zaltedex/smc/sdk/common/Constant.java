/*
 * Holds the SDK's fixed keys and values and picks server URLs by the current stage. getOrderURL
 * and getAPKVersionURL look up targetStage in their map and pass the result through serverUrl,
 * which may swap the scheme and host part for the smc.server system property.
 */
package com.zaltedex.smc.sdk.common;

import com.zaltedex.smc.sdk.common.enums.Stage;

import java.util.HashMap;
import java.util.Map;

public class Constant {
	// 编译时,需要注意Constant类中targetStage改为PROD
	private static Stage targetStage = Stage.PROD;

	/**
	 * Filled in the static block with one entry per Stage; a null stage finds no entry, and
	 * serverUrl then returns null.
	 */
	private static Map<Stage,String> REMOTE_URL_RECEIVE_ORDER_MAP = new HashMap<Stage,String>();
	
	private static Map<Stage,String> SMC_APK_VERSION_MAP = new HashMap<Stage,String>();
	
	//SMC签名证书的指纹
	public final static String SMC_THUMB_PRINT = "A9:2A:34:FF:78:3E:5B:0E:A8:D6:31:0F:36:4A:F1:13";
	
	/**
	 * Key names read from the callback JSON; AbstractPaymentCallback uses the status and message
	 * keys.
	 */
	public final static String RETURN_KEY_ORDER_NO = "orderNo";
	public final static String RETURN_KEY_TRANS_STATUS = "transStatus";
	public final static String RETURN_KEY_MSG = "msg";

	public final static String PAY_CHANNEL_YOUNI = "88";
	public final static String PAY_TYPE_YOUNI = "PT052";
	
	public final static String ORDER_PROPERTIES_PAY_CHANNEL = "payChannel";
	public final static String ORDER_PROPERTIES_PAY_TYPE = "payType";
	
	static {
		REMOTE_URL_RECEIVE_ORDER_MAP.put(Stage.DEV, "http://10.241.80.17:8080/hybridpay.htm");
		REMOTE_URL_RECEIVE_ORDER_MAP.put(Stage.TEST, "http://test.paygateway.example/html5-gateway-general/hybridpay.htm");
		REMOTE_URL_RECEIVE_ORDER_MAP.put(Stage.PROD, "https://api.paygateway.example/html5-gateway/hybridpay.htm");
		
		SMC_APK_VERSION_MAP.put(Stage.DEV, "http://203.0.113.10:8081/smc/smc_version.json");
		SMC_APK_VERSION_MAP.put(Stage.TEST, "http://203.0.113.10:8081/smc/smc_version.json");
		SMC_APK_VERSION_MAP.put(Stage.PROD, "https://update.paygateway.example/smc/smc_version.json");
	}
	
	/**
	 * 返回当前阶段对应的下单URL
	 * 
	 * @return
	 */
	public static String getOrderURL(){
		return serverUrl(REMOTE_URL_RECEIVE_ORDER_MAP.get(targetStage));
	}
	
	/**
	 * 返回对应的URL，用来获取SMC兼容的版本
	 * @return
	 */
	public static String getAPKVersionURL(){
		return serverUrl(SMC_APK_VERSION_MAP.get(targetStage));
	}

	/**
	 * The system property smc.server (for example http://127.0.0.1:8089) replaces the scheme, host
	 * and port of a server URL, so that runs and tests reach a server on this machine.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("smc.server");
		if (url == null || server == null || server.length() == 0) {
			return url;
		}
		// The pattern matches the scheme, "://" and everything up to the first slash, so a version
		// URL keeps its path /smc/smc_version.json behind the new server. The property value is a
		// replaceFirst replacement, where $ and \ have special meaning.
		return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
	}
	
	/**
	 * 修改当前的阶段
	 * @param stage
	 */
	public static void setTargetStage(Stage stage){
		targetStage = stage;
	}
	
	/**
	 * 获取当前的阶段
	 * @return
	 */
	public static Stage getTargetStage(){
		return targetStage;
	}
	
	public static final String SMC_PACKAGE_NAME = "com.zaltedex.smc";
}
