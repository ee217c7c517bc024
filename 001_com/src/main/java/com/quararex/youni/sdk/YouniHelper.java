/*
 * Checks whether the wallet app is installed and, if it is not, downloads its APK and offers to
 * install it. The check compares package name and version, plus MD5 and SHA1 digests outside test
 * mode; each value comes from a Version or falls back to the class defaults. One shared instance
 * holds the context, the progress dialog and a stop flag. The task's onPreExecute creates the
 * dialog that downloadApkFromURL and onProgressUpdate update; onPostExecute closes it and shows a
 * dialog or toast chosen by the result code.
 */
package com.quararex.youni.sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltedex.smc.sdk.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class YouniHelper {
	/**
	 * Result codes from downloadApkFromURL; onPostExecute treats any value other than success or
	 * cancel as a failure.
	 */
	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int DOWNLOAD_CANCEL = 1;
	private static final int DOWNLOAD_FAILED = -1;
	
	/**
	 * Public and non-final: the payment class overwrites it with the package name from a version
	 * reply, so later checks use that name.
	 */
	public static String PKG_NAME = "com.quararex.youni.wallet";
	// MD5 和 SHA1 指纹保持与包名对应
	public static final String expectedMD5Digest = "51:22:6E:21:C8:75:02:DC:60:EB:73:3D:DD:97:82:27";
	public static final String expectedSHA1Digest = "B7:D9:C6:68:BF:03:06:68:7D:75:E5:C0:55:87:EA:80:18:82:A1:71";
	/**
	 * Used whenever a Version carries an expectedVersion of zero or less.
	 */
	public static final int expectedVersion = 1;

	/**
	 * A fixed name, so each download overwrites the last file, and the install dialog rebuilds the
	 * same path.
	 */
	private static final String TEMP_APK_NAME = "jdw_tmp.apk";
	public static final String downloadUrl = "https://wallet.example/download/android?net=web&from=sdp_sdk_jdw&ver=1.0.0";

	private ProgressDialog mProgress = null;
	private Context mContext;
	/**
	 * Volatile because the cancel listener sets it on the UI thread while the download loop reads
	 * it on the background thread.
	 */
	private volatile boolean stopped;
	public ApkHelper apkHelper;

	private static YouniHelper downloader = null;
	private static final Object lock = new Object();

	private YouniHelper(Context context) {
		mContext = context;
	}

	/**
	 * 使用管理器模式,单例构造该实例
	 */
	public static YouniHelper getInstance(Context context) {
		// Only the first call creates the instance; later calls replace the stored context, so the
		// latest caller's context is used for dialogs and the cache directory.
		if (downloader == null) {
			synchronized (lock) {
				if (downloader == null) {
					downloader = new YouniHelper(context);
				}
			}
		} else {
			synchronized (lock) {
				downloader.mContext = context;
			}
		}
		return downloader;
	}

	/**
	 * 验证App安装情况
	 */
	public boolean checkIsYouniInstalled(Version version, boolean isTest) {
		// A new ApkHelper on each check. For example, a Version with an empty pkg and
		// expectedVersion 0 is checked as PKG_NAME at version 1.
		apkHelper = new ApkHelper(mContext);
		boolean checkedResult = false;
		if(isTest)
			//测试环境检测安装包名和版本
			checkedResult = apkHelper.checkAppWithoutDigest((TextUtils.isEmpty(version.pkg) ? PKG_NAME : version.pkg), (version.expectedVersion>0 ? version.expectedVersion : expectedVersion));
		else
			//线上检测检测安装包名，摘要和版本
			checkedResult = apkHelper.checkApp((TextUtils.isEmpty(version.pkg) ? PKG_NAME : version.pkg), 
								(TextUtils.isEmpty(version.md5) ? expectedMD5Digest : version.md5), 
								(TextUtils.isEmpty(version.sha1) ? expectedSHA1Digest : version.sha1), 
								(version.expectedVersion>0 ? version.expectedVersion : expectedVersion));
		return checkedResult;
	}

	// 查询系统是否安装了Youni客户端：测试阶段只验包名和版本，正式发布时验md5和sha1摘要
	public boolean checkIsYouniInstalled(boolean isTest) {
		// Falls back to the class defaults for any field the new Version leaves empty or
		// non-positive.
		return checkIsYouniInstalled(new Version(), isTest);
	}

	// 去没有安装Youni，显示下载进度，下载完成询问是否安装
	public void downloadYouni() {
		downloadYouni(new Version().url);
	}

	public void downloadYouni(String url) {
		// Uses downloadUrl when the given URL is null or empty, and passes it through
		// Constant.serverUrl before the task runs.
		new DownloadYouniTask().execute(Constant.serverUrl(TextUtils.isEmpty(url) ? downloadUrl : url));
	}

	// Youni下载Task

	class DownloadYouniTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(mContext);
			mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("提示");
					builder.setMessage("确认取消下载Youni客户端吗？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mProgress.setCancelable(true);
							mProgress.setTitle("正在下载：Youni客户端");
							mProgress.show();
						}
					});
					builder.show();
				}
			});
			mProgress.setCancelable(true);
			// Canceling sets the stop flag, which the download loop checks after each read.
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					stopped = true;
				}
			});
			mProgress.setTitle("正在下载：Youni客户端");
			mProgress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Any exception, including one from opening the connection, becomes the failure
				// code.
				return downloadApkFromURL(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return DOWNLOAD_FAILED;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mProgress.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			switch (result) {
			case DOWNLOAD_SUCCESS:
				showInstallConfirmDialog();
				break;
			case DOWNLOAD_CANCEL:
				Toast.makeText(mContext, "下载已取消", Toast.LENGTH_SHORT).show();
				break;
			default:
				showDownloadFailedDialog();
				break;
			}
		}
	}

	// 下载
	private int downloadApkFromURL(String url) throws IOException {

		// Reset on each run so that a cancel from an earlier download does not stop this one.
		stopped = false;
		URL u = new URL(url);
		URLConnection connection = u.openConnection();
		if (connection == null)
			throw new IOException();

		int contentLength = connection.getContentLength();
		// The maximum is the length the server reports, matched by the running byte total passed
		// to setProgress below.
		mProgress.setMax(contentLength);
		int length = 0;

		byte[] buf = new byte[1024];
		InputStream is = connection.getInputStream();

		File file = new File(mContext.getCacheDir(), TEMP_APK_NAME);

		if (!file.exists()) {
			file.createNewFile();
		}

		// 安装程序需能读取缓存目录中的安装包，其他应用不可改写
		Runtime.getRuntime().exec("chmod 644 " + file.getAbsolutePath());
		// FileOutputStream truncates an existing file, so no bytes from an earlier download
		// remain.
		OutputStream os = new FileOutputStream(file);

		try {
			// Reads up to 1 KB at a time until read returns -1. For example, 2500 bytes arrive as
			// 1024, 1024 and 452, giving progress 1024, 2048 and 2500. On cancel the partial file
			// stays in the cache.
			for (int len; (len = is.read(buf, 0, buf.length)) > 0;) {
				if (stopped)
					return DOWNLOAD_CANCEL;
				os.write(buf, 0, len);
				length += len;
				mProgress.setProgress(length);
			}
			os.flush();
		} catch (Exception e) {
			// A copy error returns failure, and the finally block still closes both streams.
			return DOWNLOAD_FAILED;
		} finally {
			is.close();
			os.close();
		}
		return DOWNLOAD_SUCCESS;
	}

	// 隐藏下载Progress
	private void closeProgress() {
		try {
			// The null check makes a second call do nothing. An exception from dismiss is only
			// logged.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示提示问题是否安装Youni
	private void showInstallConfirmDialog() {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
		tDialog.setTitle("安装提示");
		tDialog.setMessage("点击确定，立即安装！");
		tDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// install .apk
				String tApkPath = mContext.getCacheDir().getAbsolutePath() + "/" + TEMP_APK_NAME;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The file Uri with the APK MIME type hands the cached file to the system
				// installer. The new-task flag lets a non-Activity context start it.
				intent.setDataAndType(Uri.parse("file://" + tApkPath), "application/vnd.android.package-archive");
				mContext.startActivity(intent);
			}
		});
		tDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		tDialog.show();
	}

	private void showDownloadFailedDialog() {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
		tDialog.setTitle("提示");
		tDialog.setMessage("下载Youni失败,请检查手机联网状态是否良好");
		// A null listener means the button only dismisses the dialog.
		tDialog.setPositiveButton("关闭", null);
		tDialog.show();
	}

}
