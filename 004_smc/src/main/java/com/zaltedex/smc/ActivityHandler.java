/*
 * Runs on the activity's handler and turns messages from the script bridge, dialogs and splash
 * callbacks into actions on HybridClientActivity: open a link, drop the splash, buffer a log line,
 * or finish with a result.
 */
package com.zaltedex.smc;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * 接收Javsacript的交互消息进行处理
 * 
 *
 */
final class ActivityHandler extends Handler {
	final HybridClientActivity activity;

	ActivityHandler(HybridClientActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Cleared first so that only an exit request leaves a message for finish to return.
		activity.exitMessage = null;
		switch (msg.what) {
		case 100: // 打开外联
			String url = (String) msg.obj;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			break;
		case 200:
			activity.removeSplashScreen();
			break;
		case 300:
			activity.logBuffer.append((String) msg.obj);
			break;
		case -1:
		default:
			// finish returns this message's obj as the result, and a non-null exitMessage makes it
			// blank the saved order.
			activity.exitMessage = msg;
			activity.finish();
			break;
		}
	}
}
