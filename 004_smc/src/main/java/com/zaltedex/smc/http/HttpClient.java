package com.zaltedex.smc.http;

import com.zaltedex.smc.sdk.http.JsonHttpClient;

import org.json.JSONObject;

/**
 * Posts a JSON text and answers the reply as a JSONObject (null when the reply is no JSON object).
 */
public final class HttpClient {
    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public Object post(String url, String json) throws Exception {
        return JsonHttpClient.INSTANCE().sendPostMessage(url, new JSONObject(json));
    }
}
