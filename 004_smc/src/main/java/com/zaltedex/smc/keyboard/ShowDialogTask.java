/*
 * Runnable that Safekeyboard.show posts to the UI thread. run builds a SafekeyboardDialog from the
 * captured settings, sets the Safekeyboard as its password callback so results reach Cordova, and
 * shows it.
 */
package com.zaltedex.smc.keyboard;

import android.app.Activity;

final class ShowDialogTask implements Runnable {
	private final Activity activity;
	private final int maxLength;
	private final String hint;
	private final boolean randomKey;
	final Safekeyboard keyboard;

	ShowDialogTask(Safekeyboard keyboard, Activity activity, int maxLength,
			String hint, boolean randomKey) {
		this.keyboard = keyboard;
		this.activity = activity;
		this.maxLength = maxLength;
		this.hint = hint;
		this.randomKey = randomKey;
	}

	@Override
	public final void run() {
		final SafekeyboardDialog dialog = new SafekeyboardDialog(
				activity, maxLength, hint, true,
				true, randomKey);
		dialog.setPasswordCallback(keyboard);
		// Touches outside the dialog do not cancel it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
