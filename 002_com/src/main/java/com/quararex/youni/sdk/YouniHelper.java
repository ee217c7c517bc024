package com.quararex.youni.sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class YouniHelper {

	private static YouniHelper downloader;
	private static Integer lock = 0;
	private Context mContext;
	private ProgressDialog mProgress = null;
	private volatile boolean stoped;
	public static final String PKG_NAME = "com.quararex.youni";

	public static final String expectedMD5Digest = "51:22:6E:21:C8:75:02:DC:60:EB:73:3D:DD:97:82:27";
	public static final String expectedSHA1Digest = "B7:D9:C6:68:BF:03:06:68:7D:75:E5:C0:55:87:EA:80:18:82:A1:71";
	public static final String downloadUrl = "http://apk-download.example/download/android?net=web&from=sdp_sdk";

	private static final String TEMP_APK_NAME = "com.quararex.youni_tmp.apk";

	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int DOWNLOAD_CANCEL = 1;
	private static final int DOWNLOAD_FAILED = -1;

	private YouniHelper(Context context) {
		this.mContext = context;
	}

	public static YouniHelper getInstance(Context context) {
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

	// 查询系统是否安装了Youni客户端
	public boolean checkIsYouniInstalled(boolean isTest) {
		boolean checkedResult;
		if (isTest)// 测试阶段，只验签名证书
			checkedResult = new ApkHelper(this.mContext).checkAppWithoutDigest(PKG_NAME, 122);
		else
			// 正式发布时验md5和sha1摘要
			checkedResult = new ApkHelper(this.mContext).checkApp(PKG_NAME, expectedMD5Digest, expectedSHA1Digest, 122);

		return checkedResult;
	}

	// 去没有安装Youni，显示下载进度，下载完成询问是否安装
	public void downloadYouni() {
		new DownloadYouniTask().execute(downloadUrl);
	}

	// Youni下载Task
	class DownloadYouniTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			YouniHelper.this.mProgress = new ProgressDialog(YouniHelper.this.mContext);
			YouniHelper.this.mProgress.setProgressStyle(1);
			YouniHelper.this.mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface cancelledDialog) {
					AlertDialog.Builder builder = new AlertDialog.Builder(YouniHelper.this.mContext);
					builder.setTitle("提示");
					builder.setMessage("确认取消下载Youni客户端吗？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							YouniHelper.this.stoped = true;
						}

					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							YouniHelper.this.mProgress.setCancelable(true);
							YouniHelper.this.mProgress.setTitle("正在下载：Youni客户端");
							YouniHelper.this.mProgress.show();
						}

					});
					builder.show();
				}
			});
			YouniHelper.this.mProgress.setCancelable(true);
			YouniHelper.this.mProgress.setTitle("正在下载：Youni客户端");
			YouniHelper.this.mProgress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				return YouniHelper.this.downloadApkFromURL((String) params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			YouniHelper.this.mProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			YouniHelper.this.closeProgress();
			switch (result) {
				case 0:
					YouniHelper.this.showInstallConfirmDialog();
					break;
				case 1:
					Toast.makeText(YouniHelper.this.mContext, "下载已取消", Toast.LENGTH_SHORT).show();
					break;
				default:
					YouniHelper.this.showDownloadFailedDialog();
			}
		}
	}

	// 下载
	private int downloadApkFromURL(String url) throws IOException {
		this.stoped = false;
		URL apkUrl = new URL(url);
		URLConnection conn = apkUrl.openConnection();
		if (conn == null) {
			throw new IOException();
		}
		int len = conn.getContentLength();
		this.mProgress.setMax(len);
		int totalLen = 0;
		byte[] buf = new byte[1024];
		InputStream is = conn.getInputStream();
		File apkFile = new File(this.mContext.getCacheDir(), "com.quararex.youni_tmp.apk");
		if (!apkFile.exists()) {
			apkFile.createNewFile();
		}
		Runtime.getRuntime().exec("chmod 644 " + apkFile.getAbsolutePath());

		OutputStream os = new FileOutputStream(apkFile);
		try {
			while ((len = is.read(buf, 0, buf.length)) > 0) {
				if (this.stoped) {
					return 1;
				}
				os.write(buf, 0, len);
				totalLen += len;
				this.mProgress.setProgress(totalLen);
			}
			os.flush();

			return 0;
		} catch (Exception e) {
			return -1;
		} finally {
			is.close();
			os.close();

		}
	}

	// 隐藏下载Progress
	private void closeProgress() {
		try {
			if (this.mProgress != null) {
				this.mProgress.dismiss();
				this.mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示提示问题是否安装Youni
	private void showInstallConfirmDialog() {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(this.mContext);
		tDialog.setTitle("安装提示");
		tDialog.setMessage("点击确定，立即安装！");
		tDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				String filename = YouniHelper.this.mContext.getCacheDir().getAbsolutePath() + "/"
						+ "com.quararex.youni_tmp.apk";
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.addFlags(268435456);
				intent.setDataAndType(Uri.parse("file://" + filename), "application/vnd.android.package-archive");
				YouniHelper.this.mContext.startActivity(intent);
			}
		});
		tDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		tDialog.show();
	}

	private void showDownloadFailedDialog() {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(this.mContext);
		tDialog.setTitle("提示");
		tDialog.setMessage("下载Youni失败,请检查手机联网状态是否良好");
		tDialog.setPositiveButton("关闭", null);
		tDialog.show();
	}
}
