/*
 * Runs a payment through a separately installed wallet app and reports every outcome as a JSON
 * string in a Message with the caller's what code. pay stores the request and Handler, then an
 * AsyncTask fetches version data over HTTP and hands it to checkInstalledYouni on the main thread.
 * If the wallet is usable, performPay binds to its service, and a worker thread waits on lock
 * until onServiceConnected supplies the handle, then registers mCallback and calls pay. Otherwise
 * a package-added receiver and a download dialog wait for installation, which then calls
 * performPay. pay must run first, since every path reads myWhat, callback and jsonParams.
 */
package com.quararex.youni.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zaltedex.smc.sdk.common.Constant;
import com.zaltedex.smc.sdk.http.SimpleHttpClient;

import org.json.JSONObject;

public class YouniPay {
    /** 服务连接回调 监听 onServiceConnected 和 onServiceDisconnected */
    private ServiceConnection serviceConnection;

	/**
	 * @param context 应用当前context
	 */
    public YouniPay(Context context) {
        // The one serviceConnection instance built here is used for every bind and unbind, so
        // unbindService always matches the earlier bindService.
        mContext = context;
        
        
        /**
         * 服务连接回调
         */
        serviceConnection = new ServiceConnection() {

            /**
             * connect 成功后,保存 service 引用
             */
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // notify must run while holding lock, and holding it means the handle is set
                // before the waiting worker thread in performPay can read it.
                synchronized (lock) {
                    // 获取remote service 的句柄，然后就可以像本地对象一样调用service里的方法以及回调方法
                    iYouniPayApi = IYouniPayApi.Stub.asInterface(service);
                    // 通知服务已连接
                    lock.notify();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                iYouniPayApi = null;
                // The worker thread in performPay checks this flag after registering its callback,
                // so it skips calling pay once the service has gone.
                serviceDisconnected = true;
                // Only an ongoing payment is reported; mPaying is cleared so performPay can be
                // called again.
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
    }

    /***
     * 游戏调用接口
     * @param orderInfoJson 由游戏server返回的json 字符串
     */
    public void pay(String orderInfoJson,int what,Handler callback){
        // These fields are overwritten on each call, so a second pay before the first finishes
        // redirects all later messages to the new Handler and what code.
        this.myWhat = what;
        this.callback = callback;
        this.jsonParams = orderInfoJson;
        getVersionInfo();
        
    }
    
    
    public class CheckVersionTask extends AsyncTask<Void, Void, Version> {

		@Override
		protected Version doInBackground(Void... ignored) {
			try {
				SimpleHttpClient http = SimpleHttpClient.INSTANCE();
				Bundle params = new Bundle();
				params.putString("v", "0.01");
				params.putString("key", "sdp_sdk_jdw_ver_chk");
				params.putString("from", "sdp_sdk");
				String msg = (String) http.sendGetMessage(Constant.serverUrl(isTest ? TEST_CHECK_VERSION_URL : CHECK_VERSION_URL), params);
				JSONObject jsonObject = new JSONObject(msg);
				String resultCode = jsonObject.optString("resultCode");
				// Only a resultCode of "0" leads to parsing; any other code returns null, which
				// checkInstalledYouni reports as a failed version check.
				if (resultCode == null || resultCode.equals("0")) {
					final JSONObject object = jsonObject.optJSONObject("result").optJSONObject("sdp_sdk_jdw_ver_chk");

					Version version = new Version();
					version.setExpectedVersion(object.optInt("version"));
					version.setMsg(object.optString("msg"));
					version.setSha1(object.optString("sha1"));
					version.setPkg(object.optString("pkg"));
					version.setMd5(object.optString("md5"));
					version.setUrl(object.optString("url"));
					return version;
				}
			} catch (Exception e) {
				// Network errors, bad JSON and a missing "result" or "sdp_sdk_jdw_ver_chk" object
				// all end here as null.
				return null;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Version result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so the dialog and receiver work in
			// checkInstalledYouni happens there.
			checkInstalledYouni(myWhat,callback,result);
		}

	}
    
    
    
    private void getVersionInfo() {
    	CheckVersionTask task = new CheckVersionTask();
		// From API 11 the thread pool is used so this check does not queue behind other AsyncTasks
		// on the serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

    private int myWhat;
    private Handler callback;
    /** 检测安装情况 */
    private void checkInstalledYouni(int what,Handler callback,Version version){
    	//获取检测版本信息   
       if (version != null) {
    	    // A reply without pkg keeps the package name already known.
    	    if (!TextUtils.isEmpty(version.pkg)) {
    	        // PKG_NAME is static, so this also changes the package name the installation
    	        // receiver matches.
    	        YouniHelper.PKG_NAME = version.pkg;
    	    }
    	    final YouniHelper youniHelper = YouniHelper.getInstance(mContext);
    	    if(youniHelper.checkIsYouniInstalled(version, isTest)){
    	        performPay(jsonParams); 
    	    } else {
				// The flag stops a repeated check while the dialog is open from registering the
				// same receiver twice.
				if (!isReceiverRegistered) {
					IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
					filter.addDataScheme("package");
					mContext.registerReceiver(mPackageInstallationListener, filter);
					isReceiverRegistered = true;
				}
				downloadPage = new DownloadWebPage(mContext);
				// The dialog cannot be cancelled by back press, so dismissal is its only exit and
				// onDismiss decides whether the user gave up.
				downloadPage.setCancelable(false);
				downloadPage.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (isReceiverRegistered) {
							mContext.unregisterReceiver(mPackageInstallationListener);
							isReceiverRegistered = false;
						}
						// The receiver sets installed before dismissing, so an installation is not
						// reported as a cancel.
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
    	} else {   //获取不到检测版本信息，返回错误
    		// A null version means the check failed, so no payment is attempted.
    		Message message = new Message();
    		message.what = what;
    		message.obj = "{\"transStatus\":\"00\",\"msg\":\"检测版本失败\"}";
    		callback.sendMessage(message);
    	}
    }
    
    /**
     * 从游艺网获取支付回调及错误码
     */
    private IBizCallback mCallback = new IBizCallback.Stub() {
        @Override
        public void onComplete(String str) throws RemoteException {
            Log.d("pay", "onComplete");
            Message m = new Message();
            m.what = myWhat;
            m.obj = str;
            callback.sendMessage(m);
            mPaying = false;
            mContext.getApplicationContext().unbindService(serviceConnection);
            iYouniPayApi.unregisterCallback(registeredCallbackId);
            // The binding is released, so the next payment binds and waits for a new handle.
            iYouniPayApi = null;
        }};
    
    IYouniPayApi iYouniPayApi = null;
    /**
     * Id returned by registerCallback and passed back to unregisterCallback in onComplete.
     */
    private long registeredCallbackId;
    final Object lock = new Object();
    private boolean mPaying;
    /**
     * 唤起游艺网
     * @param requestJson 请求JSON字符串
     */
    public void performPay(String requestJson) {
        // A call while a payment is pending is ignored with no message; mPaying is cleared by
        // completion, timeout, call failure or disconnect.
        if (mPaying) {
            return;
        }
        mPaying = true;
        serviceDisconnected = false;
        Intent intent = new Intent();
        // An explicit component in the wallet package, so the bind reaches that service alone.
        intent.setClassName("com.quararex.youni.wallet", "com.quararex.youni.sdk.PayService");
        mContext.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        final String orderInfoJson = requestJson;
        new Thread() {
            @Override
            public void run() {
                try {
                    IYouniPayApi api;
                    synchronized (lock) {
                        if (iYouniPayApi == null) {
                            // Waits only when no handle exists yet; if onServiceConnected already
                            // ran, it goes on without waiting.
                            lock.wait(30000);
                        }
                        // Read once under the lock, so a disconnect after this point cannot null
                        // the handle between the check and the calls below.
                        api = iYouniPayApi;
                    }
                    // Still null after the wait means the service did not connect within 30000 ms,
                    // or was disconnected.
                    if (api == null) {
                        //超时
                        Message message = new Message();
                        message.what = myWhat;
                        message.obj = "{\"transStatus\":\"00\",\"msg\":\"超时:无法呼出有你支付服务\"}";
                        callback.sendMessage(message);
                        mPaying = false;
                        mContext.getApplicationContext().unbindService(serviceConnection);
                    } else {
                        // The callback is registered before pay so the result of this call has
                        // somewhere to go.
                        registeredCallbackId = api.registerCallback(mCallback);
                        // If the service dropped meanwhile, onServiceDisconnected has already
                        // reported it, so pay is skipped.
                        if (!serviceDisconnected) {
                            api.pay(orderInfoJson, mContext.getPackageName());
                        }
                    }
                    
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // The wallet did not take the call: the caller is told and the binding released.
                    Message message = new Message();
                    message.what = myWhat;
                    message.obj = "{\"transStatus\":\"00\",\"msg\":\"调用有你支付服务失败\"}";
                    callback.sendMessage(message);
                    mPaying = false;
                    mContext.getApplicationContext().unbindService(serviceConnection);
                }
            }
        }.start();
        
    }

    /**
     * Set by the installation receiver just before it dismisses the dialog.
     */
    private boolean installed;
    private Context mContext;
    private String jsonParams;

    private boolean isReceiverRegistered;
    private DownloadWebPage downloadPage;

    // 是否是测试
    private static boolean isTest = false;
    // 检测接入方游艺网版本版本号
    private static final String CHECK_VERSION_URL = "https://config.wallet.example/services/switch/list";
    // 检测接入方游艺网版本版本号 测试
    private static final String TEST_CHECK_VERSION_URL = "http://staging.wallet.example/services/switch/list";
    // 地址跳转异常引导页
    public static final String guideUrl = Constant.serverUrl(isTest ? "http://wallet.example/face-pay-test/show-error"
            : "https://wallet.example/face-pay/show-error");
    
    public static boolean isIsTest() {
        return isTest;
    }

    public static void setTEST(boolean isTest) {
        YouniPay.isTest = isTest;
    }
    private boolean serviceDisconnected;
    private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// For ACTION_PACKAGE_ADDED with the "package" scheme the data string has the form
			// "package:" followed by the package name.
			String packageName = intent.getDataString();
			// Only the installation of the wallet package counts; other package-added broadcasts
			// leave the receiver registered.
			if (!TextUtils.equals(packageName, "package:" + YouniHelper.PKG_NAME))
				return;
			try {
				if (jsonParams != null) {
					if (downloadPage != null) {
						try {
							// Set before dismiss because dismiss runs onDismiss, which reads
							// installed.
							installed = true;
							downloadPage.dismiss();
						} catch (Exception e) {
						}
					}
					// Starts the stored payment now that the wallet exists; performPay itself
					// ignores the call if a payment is already pending.
					performPay(jsonParams);
				}
			} finally {
				// The receiver is removed whether or not payment started; the flag keeps onDismiss
				// from unregistering it a second time.
				if (isReceiverRegistered) {
					mContext.unregisterReceiver(mPackageInstallationListener);
					isReceiverRegistered = false;
				}
			}
		}
	};
	
    
}
