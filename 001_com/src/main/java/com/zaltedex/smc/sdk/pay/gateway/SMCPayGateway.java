/*
 * Runs one payment through the SMC app's ISFTCheckout service and reports the result string to the
 * dispatcher callback registered at construction. performPay checks that the app exists, that no
 * payment is running and that its certificate verifies, then binds to the service and starts a
 * worker thread. The thread waits on lock until onServiceConnected stores the binder, calls
 * payOrder with mCallback registered, and posts the result to handler. handler removes the
 * callback by callbackId, so only the first result reaches it; mCallback lets the service open
 * activities in its own package during payment.
 */
package com.zaltedex.smc.sdk.pay.gateway;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.zaltedex.smc.ICheckoutCallback;
import com.zaltedex.smc.ISFTCheckout;
import com.zaltedex.smc.sdk.SMCHelper;
import com.zaltedex.smc.sdk.callback.ActivityCallbackManager;
import com.zaltedex.smc.sdk.callback.IDispatcherCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * 调用盛付通钱包支付
 */
public class SMCPayGateway extends AbstractPayGateway implements IPayGateway {
	static String TAG = "SMCPayGateway";
	private Context mContext;
	private final int myWhat = -1;
	final Object lock = new Object();
	ISFTCheckout sftCheckout = null;
	private volatile String smcPackageName = null;

	/**
	 * Each call builds a new gateway and registers another callback, so isPaying only blocks a
	 * repeat call on the same instance.
	 */
	public static synchronized SMCPayGateway getInstance(Context context,
			IDispatcherCallback gatewayCallback) {
		return new SMCPayGateway(context, gatewayCallback);
	}

	private Long callbackId = 0L;
	private boolean isPaying = false;

	private SMCPayGateway(Context context, IDispatcherCallback gatewayCallback) {
		callbackId = ActivityCallbackManager.addCallback(gatewayCallback);
		mContext = context;
	}

	@Override
	public void performPay(final JSONObject orderJson) {
		// If the app is missing, or a payment is already running, it returns without posting
		// anything, so the callback is not called.
		boolean smcExist = SMCHelper.getInstance(mContext).detectSmcExist();

		if (!smcExist) {
			return;
		}

		if (isPaying) {
			return;
		}
		
		isPaying = true;

		if (!SMCHelper.getInstance(mContext).verifyAPKCert()) {
			Message msg = new Message();
			msg.what = myWhat;
			msg.obj = errorCallBackMsg("支付失败:SMC安装包证书不匹配");
			handler.sendMessage(msg);
			isPaying = false;
			return;
		}

		if (sftCheckout == null) {
			// Binding with an implicit service intent is rejected on newer Android versions, so
			// the action is first resolved to one concrete component.
			Intent intent = getExplicitIntent(this.mContext, new Intent(ISFTCheckout.class.getName()));
			// Without exactly one service, or when binding fails, no connection will come.
			if (intent == null || !this.mContext.bindService(intent, mSDPayConnection, Context.BIND_AUTO_CREATE)) {
				Message msg = new Message();
				msg.what = myWhat;
				msg.obj = errorCallBackMsg("支付失败:无法连接SMC支付服务");
				handler.sendMessage(msg);
				isPaying = false;
				return;
			}
		}

		// payOrder is a blocking remote call and the binder only arrives later through
		// mSDPayConnection, so the wait and the payment run off the calling thread.
		Thread payThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// 查看sftCheckout是否获得绑定
					synchronized (lock) {
						if (sftCheckout == null) {
							lock.wait();// 等待获得
						}
					}
					// 注册callback，用于处理sdk触发的一些事件
					sftCheckout.registerCallback(mCallback);
					// 提交支付
					String strRet = sftCheckout.payOrder(orderJson.toString());
					// 解绑callback
					sftCheckout.unregisterCallback(mCallback);
					msg.what = myWhat;
					msg.obj = strRet;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = myWhat;
					msg.obj = errorCallBackMsg("支付失败:" + e.getMessage());
					handler.sendMessage(msg);
				} finally {
					// Runs after success and failure alike, so the service is unbound, its handle
					// dropped and isPaying cleared whatever payOrder did.
					mContext.unbindService(mSDPayConnection);
					sftCheckout = null;
					isPaying = false;
				}
			}
		});
		payThread.start();
	}

	private static Intent getExplicitIntent(Context context,
			Intent implicitIntent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent,
				0);
		// Zero matches, or more than one, give null, and performPay reports a connection error.
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}
		ResolveInfo serviceInfo = resolveInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);
		return explicitIntent;
	}

	private ServiceConnection mSDPayConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the pService.

			synchronized (lock) {
				// The package is saved so mCallback can limit which activities the service may
				// start.
				smcPackageName = className.getPackageName();
				sftCheckout = ISFTCheckout.Stub.asInterface(service);
				lock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			sftCheckout = null;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Removing rather than reading the callback means it fires once; any later message
			// finds null and is dropped.
			IDispatcherCallback callback = ActivityCallbackManager.removeCallback(callbackId);
			if (callback != null) {
				callback.onFinished((String) msg.obj);
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * SMC回调
	 */
	private ICheckoutCallback mCallback = new ICheckoutCallback.Stub() {
		@Override
		public void startActivity(String packageName, String className,
				int pid, Bundle bundle) throws RemoteException {
			// Read once from the volatile field; while it is still null, equals fails and nothing
			// is started.
			String servicePackage = smcPackageName;
			if (packageName == null || className == null
					|| !packageName.equals(servicePackage)) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			// bundle可能为null，新建一个不影响
			if (bundle == null) {
				bundle = new Bundle();
			}
			try {
				// The remote pid is added to the extras under "CallingPid" for the started
				// activity.
				bundle.putInt("CallingPid", pid);
				intent.putExtras(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.setClassName(packageName, className);
			mContext.startActivity(intent);
		}
	};

}
