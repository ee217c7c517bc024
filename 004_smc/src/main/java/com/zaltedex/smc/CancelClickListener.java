/*
 * Negative button of the no-network dialog; it posts -1, so the handler finishes the activity as a
 * requested exit.
 */
package com.zaltedex.smc;

import android.content.DialogInterface;

/**
 * 无网络提示时是否点击取消
 * 
 *
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

	final HybridClientActivity activity;

	CancelClickListener(HybridClientActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.handler.sendEmptyMessage(-1);
	}

}
