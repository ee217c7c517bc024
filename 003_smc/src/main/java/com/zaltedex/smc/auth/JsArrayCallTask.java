package com.zaltedex.smc.auth;

import org.json.JSONArray;

final class JsArrayCallTask implements Runnable {
	JsArrayCallTask(HybridInitializer host, JSONArray array) {
		this.host = host;
		this.array = array;
	}

	private final JSONArray array;
	final HybridInitializer host;

	@Override
	public final void run() {
		host.authenticate(array);
	}
}
