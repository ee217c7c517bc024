package com.zaltedex.smc.auth;

import android.app.AlertDialog;

final class ShowMessageDialogTask implements Runnable {
	ShowMessageDialogTask(HybridInitializer host, String message) {
		this.host = host;
		this.message = message;
	}

	private final String message;
	final HybridInitializer host;

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(host.activity).setMessage(message);
		builder.setPositiveButton("\u786e\u5b9a", new DialogDismissListener(this)).create().show();
	}

}
