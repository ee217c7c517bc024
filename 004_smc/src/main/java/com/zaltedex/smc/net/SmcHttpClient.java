package com.zaltedex.smc.net;

import com.zaltedex.smc.sdk.http.SimpleHttpClient;

import java.io.IOException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The hybrid screen's calls to the payment server: the auth request as JSON and the order as
 * the form-encoded (encrypted) parameters. Both answer the reply body as a string.
 */
public final class SmcHttpClient extends SimpleHttpClient {
    private static final SmcHttpClient instance = new SmcHttpClient();

    private SmcHttpClient() {
    }

    public static SmcHttpClient getInstance() {
        return instance;
    }

    public Object postAuth(String url, String authJson) throws Exception {
        return sendPostMessage(url, new JSONObject(authJson));
    }

    public Object postOrder(String url, String params) throws IOException {
        return sendPost(url, new StringEntity(params, ContentType.APPLICATION_FORM_URLENCODED.withCharset("UTF-8")));
    }
}
