/*
 * Click handler for the single button of the dialog built by ErrorDialogRunnable; a click closes
 * the JsBridge of that runnable's initializer, whatever button index is given.
 */
package com.zaltedex.smc.auth;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {

    final ErrorDialogRunnable runnable;

    DialogCloseListener(ErrorDialogRunnable errorDialogRunnable) {
        this.runnable = errorDialogRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.runnable.initializer.jsBridge.close();
    }
}
