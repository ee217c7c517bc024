/*
 * Runnable that passes its JSON argument array to HybridInitializer.onAuthenticate; authenticate
 * posts it with runOnUiThread, so the request is built on the UI thread.
 */
package com.zaltedex.smc.auth;

import org.json.JSONArray;

final class AuthRunnable implements Runnable {

    private final JSONArray array;
    final HybridInitializer initializer;

    AuthRunnable(HybridInitializer initializer, JSONArray array) {
        this.initializer = initializer;
        this.array = array;
    }

    @Override
    public final void run() {
        this.initializer.onAuthenticate(this.array);
    }
}
