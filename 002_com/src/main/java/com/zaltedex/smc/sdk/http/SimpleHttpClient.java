package com.zaltedex.smc.sdk.http;

import android.os.Bundle;

import com.zaltedex.smc.sdk.utils.LogUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * HTTP client of the SDK: GET with query parameters and POST of a JSON body. The reply is what
 * getResponseHandler() makes of it, here the body as a UTF-8 string; subclasses such as
 * JsonHttpClient give another handler.
 */
public class SimpleHttpClient {
	private static final String TAG = "SimpleHttpClient";
	private static final SimpleHttpClient simpleHttpClient = new SimpleHttpClient();

	private final CloseableHttpClient httpClient = HttpClients.createDefault();

	private final ResponseHandler<String> stringResponseHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			int status = response.getStatusLine().getStatusCode();
			if (status >= 300) {
				throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
			}
			HttpEntity entity = response.getEntity();
			return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
		}
	};

	protected SimpleHttpClient() {
	}

	public static SimpleHttpClient INSTANCE() {
		return simpleHttpClient;
	}

	public ResponseHandler getResponseHandler() {
		return stringResponseHandler;
	}

	/**
	 * Sends a GET request with each string of params as a query parameter.
	 */
	public Object sendGetMessage(String url, Bundle params) throws Exception {
		URIBuilder builder = new URIBuilder(url);
		if (params != null) {
			for (String key : params.keySet()) {
				builder.addParameter(key, params.getString(key));
			}
		}
		return execute(new HttpGet(builder.build()));
	}

	/**
	 * Posts body as application/json.
	 */
	public Object sendPostMessage(String url, JSONObject body) throws IOException {
		return sendPost(url, new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
	}

	protected Object sendPost(String url, HttpEntity entity) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post);
	}

	private Object execute(HttpUriRequest request) throws IOException {
		LogUtil.i(TAG, "request: " + request.getRequestLine());
		return httpClient.execute(request, getResponseHandler());
	}
}
