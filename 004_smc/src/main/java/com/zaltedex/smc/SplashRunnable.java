/*
 * Builds and shows the loading dialog on the UI thread when a network is present, with three tip
 * texts at 0, 1 and 2 seconds posted through the handler. The dialog starts out not cancelable,
 * and SplashTimeoutRunnable, posted for 20 seconds later, allows cancelling. The dialog is kept in
 * activity.splashDialog so removeSplashScreen can dismiss it.
 */
package com.zaltedex.smc;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltedex.smc.utils.StringResources;

final class SplashRunnable implements Runnable {
	final HybridClientActivity activity;

	SplashRunnable(HybridClientActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.isConnectNet()) {
			// The layout and the text view are looked up by name at runtime, so smc_loading and
			// msg must exist in the app's resources.
			View view = activity.getLayoutInflater().inflate(
					activity.getResources().getIdentifier("smc_loading",
							"layout", activity.getPackageName()), null);
			TextView tvTips = (TextView) view
					.findViewById(activity.getResources().getIdentifier("msg",
							"id", activity.getPackageName()));
			tvTips.setText(StringResources.getString(activity,"smc_tip_1"));
			activity.handler.postDelayed(new SplashTipOneRunnable(this, tvTips),
					1000);
			activity.handler.postDelayed(new SplashTipTwoRunnable(this, tvTips),
					2000);

			activity.splashDialog = new Dialog(activity,
					android.R.style.Theme_Translucent_NoTitleBar);
			// The dialog copies full-screen mode only when the activity window has it; onCreate
			// clears that flag before the first splash.
			if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				activity.splashDialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			activity.splashDialog.setContentView(view);
			activity.handler.postDelayed(new SplashTimeoutRunnable(this),
					20000);
			activity.splashDialog.setCancelable(false);
			activity.splashDialog.show();
		}
	}
}
