/*
 * Hosts a Cordova web page for a payment flow and hands its outcome back to the caller as an
 * activity result. onCreate reads the stage and order extras, exposes a JsBridge to page script as
 * clientApp, starts authentication, registers an SMS content observer, and loads the start page
 * when a network is present. onResume retries that load after the user comes back from network
 * settings. Script calls reach ActivityHandler on the main thread, and exit requests end in
 * finish, which uploads the collected log, unregisters the observer and sets SMC_RESULT_CODE with
 * the exit message text.
 */
package com.zaltedex.smc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.zaltedex.smc.auth.HybridInitializer;
import com.zaltedex.smc.sms.SmsInboxObserver;
import com.zaltedex.smc.utils.DebugLogger;
import com.zaltedex.smc.utils.SmcManager;
import com.zaltedex.smc.utils.StageConfig;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/**
 * 支付控件
 *
 */
@SuppressLint("HandlerLeak")
public class HybridClientActivity extends CordovaActivity {

	// 请求码
	public static final int SMC_REQUEST_CODE = 1001;
	// 结果码
	public static final int SMC_RESULT_CODE = 1002;
	// 返回值key
	public static final String SMC_RETURN_VALUE = "returnValue";

	/**
	 * Static, so it is shared by all instances; each onCreate replaces it with
	 * StageConfig.getInstance for the current extras.
	 */
	private static StageConfig smcConfig;

	/**
	 * True only when onCreate turned Wi-Fi on itself; the value is passed on to SmcManager.
	 */
	private boolean wifiEnabledByApp = false;
	/**
	 * Makes finish a one-shot, so the result, log upload and unregister run once even if finish is
	 * called again, for example through endActivity.
	 */
	private boolean finished = false;
	/**
	 * Base server address from the stage config; LogUploadTask appends log.htm to it.
	 */
	String smcServerUrl = "";

	private SharedPreferences preferences;
	SmcManager smcManager;
	private String orderInfo;
	private SmsInboxObserver smsObserver;

	/**
	 * 在运行过程中保存日志，当activity结束时上传至服务端
	 */
	StringBuffer logBuffer = new StringBuffer();

	/**
	 * Set by ActivityHandler for exit requests. If it is null when finish runs, no exit was
	 * requested, so finish supplies an abnormal-exit message and keeps the saved order.
	 */
	Message exitMessage = null;

	/**
	 * Built during field initialization, so it uses the looper of the thread that creates the
	 * activity, which is the main thread.
	 */
	Handler handler = new ActivityHandler(this);

	/** The splash with tips that SplashRunnable shows while the payment page loads. */
	Dialog splashDialog;

	/** Whether the start page was loaded; without a network it waits for a later onResume. */
	private boolean startPageLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on only when it is off and no MAC address is reported, and the flag
		// records that this activity did it.
		if (!wifi.isWifiEnabled() && wifi.getConnectionInfo().getMacAddress() == null) {
			wifi.setWifiEnabled(true);
			wifiEnabledByApp = true;
		}


		smcManager = SmcManager.getInstance(this);
		// 初始化配置
		String stage = getIntent().getStringExtra("stage");
		boolean isDebug = getIntent().getBooleanExtra("isDebug", false);
		smcConfig = StageConfig.getInstance(stage, isDebug);
		smcServerUrl = smcConfig.getBaseUrl();
		// 通知manager是否由本应用开启了wifi
		SmcManager.getInstance(this).setWifiEnabled(wifiEnabledByApp);
		DebugLogger.setEnabled(smcConfig.isTestMode());
		DebugLogger.logDebug("HybridClientActivity", "input parameter stage="
				+ stage + ",isDebug=" + isDebug + ";\n inital smcServerUrl="
				+ smcServerUrl + ", isDebug=" + smcConfig.isTestMode());
		// Private preferences file that keeps the current order until a requested exit blanks it.
		preferences = getSharedPreferences("smc_hybrid", Activity.MODE_PRIVATE);
		// 尝试解析传递进来的订单数据
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				orderInfo = bundle.getString("orderInfo");
				// 保存订单参数
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("orderInfo", orderInfo);
				edit.commit();
			}
		}
		// init creates appView, so the bridge can be injected only after this call.
		super.init();
		JsBridge jsBridge = new JsBridge(this.handler, this, smcConfig);
		// 在web框架的window中注入java对象
		appView.addJavascriptInterface(jsBridge, "clientApp");

		Window win = getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The retry counter is reset for this session before authentication starts.
		smcConfig.setRetryCount(0);

		HybridInitializer init = new HybridInitializer(this, smcConfig, jsBridge, this.logBuffer, appView);
		init.authenticate(null);

		// 建立短信接收的系统观察者
		smsObserver = new SmsInboxObserver(this, new SmsHandler(this));
		getContentResolver().registerContentObserver(Uri.parse("content://sms"),
				true, smsObserver);
		// Without a network the load is deferred; onResume then shows the no-network dialog, and
		// it loads the page once a connection exists.
		if(isConnectNet()){
			showSplashScreen(20000);
			super.loadUrl(Config.getStartUrl());
			startPageLoaded = true;
		}

	}



	@Override
	protected void onResume() {
		// This check runs on every resume, so the dialog comes back if the user returns from
		// settings still offline.
		if (!isConnectNet()) {
			// 提示设置网络
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					//提示,由资源文件读取
					.setTitle(getString(ResIds.titleRes)).setMessage(ResIds.messageRes)
					.setCancelable(false)
					.setPositiveButton(ResIds.positiveButtonRes,
							new WirelessSettingsListener(this))
					.setNegativeButton(ResIds.negativeButtonRes,
							new CancelClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		} else if (!startPageLoaded) {
			// 从网络设置返回后加载页面
			showSplashScreen(20000);
			super.loadUrl(Config.getStartUrl());
			startPageLoaded = true;
		}
		super.onResume();
	}

	/**
	 * 关闭activity
	 */
	@Override
	public void finish() {
		if (this.finished) {
			return;
		}
		// A handler-set message means the flow ended on request, so the stored order is blanked;
		// otherwise a JSON abnormal-exit text is used.
		if (exitMessage != null) {
			// 清空保存的订单参数
			SharedPreferences.Editor edit = this.preferences.edit();
			edit.putString("orderInfo", "");
			edit.commit();
		} else {
			exitMessage = new Message();
			exitMessage.obj = "{\"msg\":\"异常退出\"}";
		}
		DebugLogger.logDebug("test", "退出应用" + exitMessage.obj);
		logBuffer.append("退出应用" + exitMessage.obj);

		// 在退出时产生一个线程，将日志发送至服务端
		String logs = logBuffer.toString();
		// The upload runs on its own thread because it makes a network call; finish does not wait
		// for it to complete.
		new Thread(new LogUploadTask(this, logs)).start();

		try {
			if (smsObserver != null) {
				// 移除对短信的监听
				getContentResolver().unregisterContentObserver(smsObserver);
			}
		} catch (Exception e) {
			// A failure whose message says the receiver was not registered is skipped quietly; any
			// other failure is logged.
			if (!e.getMessage().contains("Receiver not registered")) {
				DebugLogger.logError("HybridClientActivity", e);
			}
		}

		// 返回结果
		Intent intent = new Intent();
		// The returned value is obj as a string; for an exit sent with sendEmptyMessage(-1), obj
		// is null.
		intent.putExtra(SMC_RETURN_VALUE,
				(String) exitMessage.obj);
		setResult(SMC_RESULT_CODE, intent);
		exitMessage = null;
		this.finished = true;
		super.finish();
	}

	/**
	 * 同finish一样执行退出跳转
	 */
	@Override
	public void endActivity() {
		// Cordova's own end handling runs first, then this class's exit path.
		super.endActivity();
		finish();
	}

	/**
	 * Returns true if either the mobile or the Wi-Fi network is in any state other than
	 * DISCONNECTED, so a CONNECTING network counts as connected.
	 */
	public boolean isConnectNet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 设备不支持某种网络时getNetworkInfo返回null，视为未连接
		if ((mobNetInfo == null || mobNetInfo.getState().equals(NetworkInfo.State.DISCONNECTED))
				&& (wifiNetInfo == null || wifiNetInfo.getState().equals(NetworkInfo.State.DISCONNECTED))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The page's web view for the helpers of this package; appView is protected in Cordova.
	 */
	CordovaWebView getAppView() {
		return appView;
	}

	// 关闭自己的启动界面
	@Override
	public void removeSplashScreen() {
		// A null or already hidden dialog is skipped, and the field is cleared so later calls do
		// nothing.
		if (splashDialog != null && splashDialog.isShowing()) {
			splashDialog.dismiss();
		}
		splashDialog = null;
	}

	// 重写加载spash的方法，加载自己的界面
	@Override
	protected void showSplashScreen(final int time) {
		// The time argument is not used; SplashRunnable posts its own 20000 ms timeout, and the
		// dialog is built through runOnUiThread on the UI thread.
		runOnUiThread(new SplashRunnable(this));
	}



}
