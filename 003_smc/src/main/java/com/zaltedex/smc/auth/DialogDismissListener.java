package com.zaltedex.smc.auth;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

	DialogDismissListener(ShowMessageDialogTask task) {
		this.task = task;
	}

	final ShowMessageDialogTask task;

	public final void onClick(DialogInterface dialog, int which) {
		task.host.jsBridge.close();
	}
}
