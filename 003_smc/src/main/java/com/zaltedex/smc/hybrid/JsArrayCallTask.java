package com.zaltedex.smc.hybrid;

import org.json.JSONArray;

final class JsArrayCallTask implements Runnable {
	JsArrayCallTask(HybridAuth host, JSONArray array) {
		this.host = host;
		this.array = array;
	}

	private final JSONArray array;
	final HybridAuth host;

	@Override
	public final void run() {
		host.startAuth(array);
	}
}
