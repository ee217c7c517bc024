package com.zaltedex.smc.auth;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {

    final ErrorDialogRunnable runnable;

    DialogCloseListener(ErrorDialogRunnable errorDialogRunnable) {
        this.runnable = errorDialogRunnable;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        // Closes the bridge after any error dialog, ending the payment page.
        this.runnable.initializer.jsBridge.close();
    }
}
