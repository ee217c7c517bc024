package com.zaltedex.smc.auth;

final class JsLocalDataTask implements Runnable {
	JsLocalDataTask(HybridInitializer host, Object object) {
		this.host = host;
		data = object;
	}

	private final Object data;
	final HybridInitializer host;

	@Override
	public final void run() {
		// Hands the data to the page's getLocalData function, tagged as coming from the SDK
		host.webView.loadUrl("javascript:getLocalData(" + this.data + ",'SDK');");
	}
}
