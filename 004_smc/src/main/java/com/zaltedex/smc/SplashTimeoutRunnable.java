/*
 * Runs 20 seconds after the splash appears. If the splash has not been removed by then, it becomes
 * cancelable, and a back press ends the activity through SplashCancelListener.
 */
package com.zaltedex.smc;

final class SplashTimeoutRunnable implements Runnable {

	final SplashRunnable splash;

	SplashTimeoutRunnable(SplashRunnable splash) {
		this.splash = splash;
	}

	public final void run() {
		if(splash.activity.splashDialog != null){
			splash.activity.splashDialog.setCancelable(true);
			splash.activity.splashDialog.setOnCancelListener(new SplashCancelListener(this));
		}
	}

}
