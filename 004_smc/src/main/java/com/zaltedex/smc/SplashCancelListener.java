/*
 * After the timeout makes the splash cancelable, cancelling it posts -1, so the activity finishes
 * as a requested exit.
 */
package com.zaltedex.smc;

import android.content.DialogInterface;

final class SplashCancelListener implements DialogInterface.OnCancelListener {

	final SplashTimeoutRunnable timeoutRunnable;

	SplashCancelListener(SplashTimeoutRunnable timeoutRunnable) {
		this.timeoutRunnable = timeoutRunnable;
	}

	public final void onCancel(DialogInterface dialog) {
		timeoutRunnable.splash.activity.handler.sendEmptyMessage(-1);
	}

}
