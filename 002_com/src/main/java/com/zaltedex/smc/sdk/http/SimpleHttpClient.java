package com.zaltedex.smc.sdk.http;

import android.os.Bundle;

import com.zaltedex.smc.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * HTTP client of the SDK: GET with query parameters and POST of a JSON body. The request goes
 * through the platform's HttpURLConnection (Android's boot classpath holds older copies of some
 * HttpClient connection classes); the reply is handed as an HttpResponse to getResponseHandler(),
 * here giving the body as a UTF-8 string; subclasses such as JsonHttpClient give another handler.
 */
public class SimpleHttpClient {
	private static final String TAG = "SimpleHttpClient";
	private static final SimpleHttpClient simpleHttpClient = new SimpleHttpClient();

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
		return execute("GET", builder.build().toString(), null);
	}

	/**
	 * Posts body as application/json.
	 */
	public Object sendPostMessage(String url, JSONObject body) throws IOException {
		return sendPost(url, new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
	}

	protected Object sendPost(String url, HttpEntity entity) throws IOException {
		return execute("POST", url, entity);
	}

	private Object execute(String method, String url, HttpEntity entity) throws IOException {
		LogUtil.i(TAG, "request: " + method + " " + url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			if (entity != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
				OutputStream out = connection.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int status = connection.getResponseCode();
			BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
					connection.getResponseMessage());
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in != null) {
				String type = connection.getContentType();
				response.setEntity(new InputStreamEntity(in,
						type == null ? ContentType.DEFAULT_BINARY : ContentType.parse(type)));
			}
			return getResponseHandler().handleResponse(response);
		} finally {
			connection.disconnect();
		}
	}
}
