/*
 * Keeps callbacks in a shared, static, synchronized map under numeric request codes, so a caller
 * can register one with addCallback, pass the code along, and later take it back with
 * removeCallback.
 */
package com.zaltedex.smc.sdk.callback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 统一的Callback容器，用来存放支付结果的Callback
 * 
 *
 */
public class ActivityCallbackManager {
	private static AtomicLong callbackId = new AtomicLong(0L);
	private static Map<Long,IDispatcherCallback> callbackMap = Collections.synchronizedMap(new HashMap<Long,IDispatcherCallback>());
	
	/**
	 * 将回调添加到Map中
	 * @param callback
	 * @return
	 */
	public static long addCallback(IDispatcherCallback callback){
		if(callback == null){
			return 0L;
		}
		// Codes start at 1 and rise, so 0, which is returned for a null callback, never names a
		// stored entry.
		long requestCode = callbackId.incrementAndGet();
		callbackMap.put(requestCode, callback);
		return requestCode;
	}

	/**
	 * 从Map中移除一个Callback
	 * 
	 * @param requestCode
	 * @return
	 */
	public static IDispatcherCallback removeCallback(long requestCode){
		return callbackMap.remove(requestCode);
	}
	
	/**
	 * 判断是否存在指定的Callback
	 */
	public static boolean isCallbackExist(long requestCode){
		return callbackMap.containsKey(requestCode);
	}
}
