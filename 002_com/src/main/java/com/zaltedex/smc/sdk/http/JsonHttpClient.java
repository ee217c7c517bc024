/*
 * Supplies a SimpleHttpClient whose response handler turns each response body into a JSONObject.
 * One instance, made at class load, is shared and returned by INSTANCE.
 */
package com.zaltedex.smc.sdk.http;

import com.zaltedex.smc.sdk.utils.LogUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient extends SimpleHttpClient {
	public static final String TAG = "JsonHttpClient";
	private class JsonResponseHandler implements ResponseHandler<JSONObject> {

		@Override
		public JSONObject handleResponse(HttpResponse httpResponse)
				throws ClientProtocolException, IOException {
			HttpEntity entity = httpResponse.getEntity();
			if(entity != null) {
				// Bytes are decoded with the platform default charset and the body is logged
				// before parsing; if it is not a JSON object the stack trace is printed and null
				// is returned, as happens when there is no entity.
				String jsonStr = new String(EntityUtils.toByteArray(entity));
				LogUtil.i(TAG, "response message: " + jsonStr);
				try {
					return new JSONObject(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
	}
	
	private ResponseHandler<JSONObject> jsonResponseHandler = new JsonResponseHandler();
	
	@Override
	public ResponseHandler getResponseHandler() {
		return jsonResponseHandler;
	}
	
	private JsonHttpClient() {
	}
	
	/**
	 * Created eagerly when the class loads; INSTANCE returns this same object.
	 */
	private static JsonHttpClient jsonHttpClient = new JsonHttpClient();
	
	public static JsonHttpClient INSTANCE() {
		return jsonHttpClient;
	}

	
}
