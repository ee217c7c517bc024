/*
 * Posted one second after the splash appears, it replaces the first tip with the smc_tip_2 string
 * looked up through StringResources.
 */
package com.zaltedex.smc;

import android.widget.TextView;

import com.zaltedex.smc.utils.StringResources;

final class SplashTipOneRunnable implements Runnable {

	final SplashRunnable splash;
	private final TextView tipView;

	SplashTipOneRunnable(SplashRunnable splash, TextView tvTips) {
		this.splash = splash;
		this.tipView = tvTips;
	}

	public final void run() {
		tipView.setText(StringResources.getString(splash.activity,"smc_tip_2"));
	}

}
