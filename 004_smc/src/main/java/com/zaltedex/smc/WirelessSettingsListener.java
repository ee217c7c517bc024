/*
 * Positive button of the no-network dialog: it opens the system wireless settings screen, and when
 * the user returns, onResume checks the network again and either loads the page or shows the
 * dialog again.
 */
package com.zaltedex.smc;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 无网络提示时是否点击去无线连接设置
 * 
 *
 */
final class WirelessSettingsListener implements DialogInterface.OnClickListener {

	final HybridClientActivity activity;

	WirelessSettingsListener(HybridClientActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Intent mIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		activity.startActivity(mIntent);
	}
}
