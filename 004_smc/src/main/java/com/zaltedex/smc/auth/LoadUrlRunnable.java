package com.zaltedex.smc.auth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class LoadUrlRunnable implements Runnable {

    private final Object result;
    final HybridInitializer initializer;
    LoadUrlRunnable(HybridInitializer initializer, Object result) {
        this.initializer = initializer;
        this.result = result;
    }

    @Override
    public final void run() {
        // Runs on the UI thread; the result goes into the page as the first argument of
        // getLocalData.
        this.initializer.webView.loadUrl("javascript:getLocalData(" + toJsLiteral(this.result) + ",'SDK');");
    }

    /**
     * JSON objects, arrays, numbers, booleans and null stay as they are; any other value, or a
     * value followed by more text, becomes a quoted JS string of the whole text.
     */
    private static String toJsLiteral(Object value) {
        String text = String.valueOf(value);
        String literal;
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object parsed = tokener.nextValue();
            if (tokener.nextClean() != 0) {
                parsed = text;
            }
            if (parsed instanceof JSONObject || parsed instanceof JSONArray
                    || parsed instanceof Number || parsed instanceof Boolean || parsed == JSONObject.NULL) {
                literal = parsed.toString();
            } else {
                literal = JSONObject.quote(String.valueOf(parsed));
            }
        } catch (JSONException e) {
            literal = JSONObject.quote(text);
        }
        // '%' is escaped because loadUrl decodes percent escapes in javascript: URLs; U+2028 and
        // U+2029 are escaped because they end a line in JS source.
        return literal.replace("%", "\\u0025").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
