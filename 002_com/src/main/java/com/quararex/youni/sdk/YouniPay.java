package com.quararex.youni.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

public class YouniPay {
	
	private DownloadPage downloadPage;
	
	IYouniPayApi iYouniPayApi = null;
	Integer lock = Integer.valueOf(0);
	private Context mContext;
	private boolean mPaying;
	private boolean serviceDisconnected;
	private Handler callback;
	private boolean installed;
	private String jsonParams;
    private long registeredCallbackId;
	private boolean IS_TEST = true;

	
	/**
	 * @param context 应用当前context
	 */
	public YouniPay(Context context) {
		mContext = context;
	}
	
	// 是否需要反注册Receiver
	private boolean isReceiverRegistered;

	/**
	 * 支付下单函数
	 * @param jsonParams 请求支付所需的JSON格式参数
	 * @param what  请求调用handler来接收的消息对应的what
	 * @param callback 接收支付结果消息的handler
	 */
	public void pay(String jsonParams, int what, Handler callback) {
		this.myWhat = what;
		this.callback = callback;
		this.jsonParams = jsonParams;
		
		if (YouniHelper.getInstance(mContext).checkIsYouniInstalled(IS_TEST)) {
			performPay(this.jsonParams);
		} else {
			// Registers the receiver at most once, so repeated pay calls before installation do
			// not stack receivers.
			if (!isReceiverRegistered) {
				IntentFilter filter = new IntentFilter(ACTION_PACKAGE_ADDED);
				filter.addDataScheme("package");
				mContext.registerReceiver(mPackageInstallationListener,
						filter);
				isReceiverRegistered = true;
			}
			downloadPage = new DownloadPage(mContext);
			downloadPage.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (isReceiverRegistered) {
						mContext.unregisterReceiver(mPackageInstallationListener);
						isReceiverRegistered = false;
					}
					// installed is set only by the install receiver just before it dismisses the
					// page, so any other dismissal is reported as a user cancel.
					if (!installed) {
						Message message = new Message();
						message.what = what;
						message.obj = "{\"transStatus\":\"00\",\"msg\":\"用户已取消\"}";
						callback.sendMessage(message);
					}
				}
			});
			downloadPage.show();
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (YouniPay.this.lock) {
				// 获取remote service 的句柄，然后就可以像本地对象一样调用service里的方法以及回调方法
				iYouniPayApi = IYouniPayApi.Stub.asInterface(service);
				// 通知服务已连接
				YouniPay.this.lock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			iYouniPayApi = null;
			serviceDisconnected = true;
			// Only a payment in progress is reported, so a disconnect after completion sends
			// nothing.
			if (mPaying) {
				// 主动抛出通知,client断开连接
				Message message = new Message();
				message.what = myWhat;
				message.obj = "{\"transStatus\":\"00\",\"msg\":\"有你客户端已退出\"}";
				callback.sendMessage(message);
				mPaying = false;
			}
		}
	};
	
	private int myWhat;

	/**
	 * @param orderInfoJson 订单信息JSON
	 */
	public void performPay(final String orderInfoJson) {
		if (mPaying) {
			return;
		}
		mPaying = true;
		Intent intent = new Intent();
		intent.setClassName("com.quararex.youni", "com.quararex.youni.sdk.PayService");
		mContext.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		// 异步处理
		new Thread() {
			@Override
			public void run() {
				try {
					synchronized (YouniPay.this.lock) {
						// The null check is made under the same lock that onServiceConnected
						// takes, so a notify that comes before wait starts is not lost.
						if (iYouniPayApi == null) {
							YouniPay.this.lock.wait(30000);
						}
					}
					// Still null after the wait means a timeout, or a disconnect that cleared the
					// handle. The caller gets status "00" and the binding is released.
					if (iYouniPayApi == null) {
						//超时
						Message msg = new Message();
						msg.what =  myWhat;
						msg.obj = "{\"transStatus\":\"00\",\"msg\":\"超时:无法呼出有你支付服务\"}";
						callback.sendMessage(msg);
						mPaying = false;
						mContext.getApplicationContext().unbindService(serviceConnection);
					} else {
						registeredCallbackId = iYouniPayApi.registerCallback(mCallback);
						// The service can drop between registering the callback and this point;
						// onServiceDisconnected has then already told the caller.
						if(!serviceDisconnected){
							iYouniPayApi.pay(orderInfoJson, mContext.getPackageName());
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	private IBizCallback mCallback = new IBizCallback.Stub() {
		@Override
		public void onComplete(String returnResult) throws RemoteException {
			Log.d("pay", "onComplete");
			Message msg = new Message();
			msg.what =  myWhat;
			msg.obj = returnResult;
			callback.sendMessage(msg);
			mPaying = false;
			mContext.getApplicationContext().unbindService(serviceConnection);
			iYouniPayApi.unregisterCallback(registeredCallbackId);
		}
	};

	public void setTEST(boolean IS_TEST){
		this.IS_TEST = IS_TEST;
	}
	
	private static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
	private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String info = intent.getDataString();
			// Only the installation of com.quararex.youni counts; other package-added broadcasts leave
			// the receiver registered.
			if (!TextUtils.equals(info, "package:com.quararex.youni")) {
				return;
			}
			try {
				if (jsonParams != null) { 
					if (downloadPage != null) {
						try{
							installed = true;
							downloadPage.dismiss();
						}catch(Exception e){
						}
					}
					performPay(jsonParams);
				}
			} finally {
				// Unregisters after the first matching broadcast even if paying throws, and keeps
				// the flag in step with onDismiss so neither side unregisters twice.
				if (isReceiverRegistered) {
					mContext.unregisterReceiver(mPackageInstallationListener);
					isReceiverRegistered = false;
				}
			}
		}
	};

}
