package com.quararex.youni.sdk;

/** Receives the wallet's payment result JSON. */
interface IBizCallback {
    void onComplete(String result);
}
