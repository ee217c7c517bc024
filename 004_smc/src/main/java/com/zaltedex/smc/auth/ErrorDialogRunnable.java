/*
 * Shows an AlertDialog with the given message on the initializer's activity. showErrorDialog posts
 * it through runOnUiThread because it is called from background threads. Its only button closes
 * the JsBridge.
 */
package com.zaltedex.smc.auth;

import android.app.AlertDialog;

final class ErrorDialogRunnable implements Runnable {

    private final String message;
    final HybridInitializer initializer;

    ErrorDialogRunnable(HybridInitializer initializer, String message) {
        this.initializer = initializer;
        this.message = message;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(this.initializer.activity).setMessage(this.message).setPositiveButton("确定", new DialogCloseListener(this)).create().show();
    }
}
