package com.zaltedex.smc.utils;

import org.json.JSONObject;

/**
 * String checks of the auth flow and the test of a WOA sign-in result.
 */
public final class WoaSessionChecker {

    /** Status that the WOA OpenAPI reports for a successful sign-in. */
    public static final int STATUS_SUCCESS = 0;

    /**
     * The string under key, or "" when the key is missing or null.
     */
    public static String getString(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * A sign-in is valid when the status is success and a session id came with it.
     */
    public static boolean isValid(int status, String sessionId) {
        return status == STATUS_SUCCESS && !isBlank(sessionId);
    }
}
