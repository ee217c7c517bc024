/*
 * Stand-in for the WOA OpenAPI sign-in SDK's callback (outside code, not rebuilt here): only the
 * member that SimReaderOne, SimReaderTwo and WoaLoginManager implement.
 */
package com.quararex.woa.android.callback;

public interface MobileLoginCallBack {
    void callBack(int retCode, String message, String sessionId);
}
