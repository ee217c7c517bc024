/*
 * Object exposed to page script as clientApp. WebView calls its annotated methods off the UI
 * thread, so UI work is posted to the activity handler as what/obj messages: -1 to exit, 100 to
 * open a link, 200 to hide the splash, 300 for a log line. Other methods return config values or
 * asset names directly, keep a static flag that pages set and native code reads and resets, and
 * hand SMS rules to SmsInboxObserver.
 */
package com.zaltedex.smc;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zaltedex.smc.sms.SmsInboxObserver;
import com.zaltedex.smc.utils.StageConfig;

import java.io.IOException;

/**
 * 提供基本的Javascript与Java交互对象，并提供接口供Javascript调用
 * 
 *
 */
public final class JsBridge {

	private StageConfig smcConfig;

	/** 标识页面调用JS */
	private static boolean invokeJsFlag = false;

	Context context;// 上下文环境
	private Handler handler;

	public JsBridge(Handler handler, Context context, StageConfig config) {
		this.context = context;
		this.handler = handler;
		smcConfig = config;
	}

	/**
	 * 为js生成一个toast
	 */
	@JavascriptInterface
	public final void showToast(String msg) {
		Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 在支付完成后由Js代码调用，关闭SMC控件
	 */
	@JavascriptInterface
	public final void close() {
		// An empty message, so finish returns a null value.
		this.handler.sendEmptyMessage(-1);
	}

	/**
	 * 在支付完成后由Js代码调用，关闭SMC控件
	 * 
	 * @param msg
	 *            退出后向客户端返回的信息
	 */
	@JavascriptInterface
	public final void close(String msg) {
		// msg becomes exitMessage.obj and so ends up in the returnValue extra.
		Message message = new Message();
		message.what = -1;
		message.obj = msg;
		this.handler.sendMessage(message);
	}

	/**
	 * 将Js输出的日志交给Activity保存
	 */
	@JavascriptInterface
	public final void pushLog(String msg) {
		Message message = new Message();
		message.what = 300;
		message.obj = msg;
		this.handler.sendMessage(message);
	}

	/**
	 * Js调用显示Native外联页面
	 */
	@JavascriptInterface
	public final void showInAppBrowser(String url) {
		Message message = new Message();
		message.what = 100;
		message.obj = url;
		this.handler.sendMessage(message);
	}

	/**
	 * Js调用隐藏启动动画
	 */
	@JavascriptInterface
	public final void dismissSplashDialog() {
		this.handler.sendEmptyMessage(200);
	}

	/**
	 * Js调用获取服务器地址
	 */
	@JavascriptInterface
	public final String getBaseUrl() {
		return smcConfig.getBaseUrl();
	}

	/**
	 * 返回本地Html页面名称列表
	 */
	@JavascriptInterface
	public final String loadHtmlFromLocal() {
		return this.listHtmlPages();
	}

	/**
	 * 列出所有Html文件，以逗号分隔
	 */
	private String listHtmlPages() {
		// Each name gets a leading comma and one trailing comma is added at the end, so a.html and
		// b.html give ,a,b, which lets a search for ,name, match whole names; a folder with no
		// pages gives an empty string.
		StringBuilder buf = new StringBuilder();
		final AssetManager assets = this.context.getAssets();
		try {
			// Lists only the direct entries of the www/html asset folder.
			String[] htmls = assets.list("www/html");
			for (String html : htmls) {
				if (html.endsWith(".html")) {
					buf.append(",").append(html.replace(".html", ""));
				}
			}
			if (buf.length() > 0) {
				buf.append(",");
			}
		} catch (IOException e) {
			// If the listing fails, the method returns an empty string.
			e.printStackTrace();
		}
		return buf.toString();
	}

	@JavascriptInterface
	public final String getEncryptedParams(String params) {
		return params;
	}

	@JavascriptInterface
	public final boolean testMode() {
		return smcConfig.isTestMode();
	}

	public static boolean isInvokeJs() {
		return invokeJsFlag;
	}

	public static void resetInvokeJs() {
		JsBridge.invokeJsFlag = false;
	}

	/**
	 * 通知Native页面调用了Js
	 * 
	 * @param isInvokes
	 *            是否调用
	 */
	@JavascriptInterface
	public final void setInvokeJs(boolean isInvokes) {
		JsBridge.invokeJsFlag = isInvokes;
	}

	/**
	 * 将短信号码和验证码规则交给短信观察者
	 * 
	 * @param phoneList
	 *            短信号码，用逗号分开
	 * @param msgStart
	 *            验证码开始字符位置
	 * @param msgLen
	 *            验证码的字符长度
	 */
	@JavascriptInterface
	public final String setListenPhone(String phoneList, String msgStart, String msgLen) {
		// Whatever SmsInboxObserver.setPhoneList returns is passed straight back to the page.
		return SmsInboxObserver.setPhoneList(phoneList, msgStart, msgLen);
	}

}
