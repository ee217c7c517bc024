/*
 * Checks whether a companion package is installed and, when it is absent, fetches an update
 * descriptor, downloads the package into the app cache and offers to install it. The caller calls
 * detectSmcExist, which starts CheckSmcTask on a worker thread; the task posts the download URL to
 * smcHandler, which starts DownloadSmcTask, whose status result comes back to smcHandler and picks
 * a follow-up dialog. One shared mProgress dialog and the volatile stopdownload flag link the UI
 * thread to the worker threads. verifyAPKCert separately compares the installed package's MD5
 * signing-certificate thumbprint with an expected value.
 */
package com.zaltedex.smc.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zaltedex.smc.sdk.common.Constant;
import com.zaltedex.smc.sdk.common.enums.Stage;
import com.zaltedex.smc.sdk.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class SMCHelper {
    private static final String    TAG = "SMCHelper";
    private static final String    SMC_PACKAGE_NAME             = "com.zaltedex.smc";
    /**
     * Message.what values for smcHandler; the SMC_* codes below travel in Message.obj instead, so
     * equal numbers here do not clash.
     */
    private static final int       HANDLER_CHECK_APK_INSTALLED  = 1;    // 检测SMC更新
    private static final int       HANDLER_DOWNLOAD_SMC_TASK    = 2;    // 下载SMCAPK
    protected static final int     SMC_INSTALL_CHECK            = 1;    // success
    protected static final int     SMC_CHECK_FAIL               = 0;    // fail
    protected static final int     SMC_DOWNLOAD_EXIT            = -1;   // exit
    private static final String    TEMP_APK_NAME                = "temp.apk";

    /**
     * Lock guarding creation of the singleton and each later swap of its context.
     */
    private static Object          monitor                      = new Object();
    private static SMCHelper       smcHelper;

    private Context                mContext;
    /**
     * Holds whichever progress dialog is showing now; each task's constructor replaces it and
     * closeProgress dismisses it and sets it to null.
     */
    private ProgressDialog         mProgress                    = null;
    /**
     * Written by the cancel dialog on the UI thread and read by the download loop on a worker
     * thread, hence volatile.
     */
    private volatile boolean       stopdownload                 = false;

    private SMCHelper(Context context) {
        mContext = context;
    }

    /**
     * The first call creates the helper, which also creates smcHandler, so that call must come
     * from a thread with a Looper. Each later call replaces the stored context with the one
     * passed, so dialogs open on the most recent caller's context.
     */
    public static SMCHelper getInstance(Context context) {
        if (smcHelper == null) {
            synchronized (monitor) {
                if (smcHelper == null) {
                    smcHelper = new SMCHelper(context);
                }
            }
        } else {
            synchronized (monitor) {
                smcHelper.mContext = context;
            }
        }
        return smcHelper;
    }

    /**
     * 检测SMCAPK包是否存在
     * 
     * @return 已安装时返回true
     */
    public boolean detectSmcExist() {
        // Returns the installed versionCode, or -1 when the package is missing.
        int result = getInstalledVersion(SMC_PACKAGE_NAME);
        /* 如果找不到SMCAPK包，去下载最新APK包 */
        if (result == -1) {
            // 查询最新 SMC版本
            new Thread(new CheckSmcTask()).start();
        }
        /* result>0 表示包存在 */
        if (result > 0) {
            // A present package with versionCode 0 returns false and does not start a download.
            return true;
        }
        return false;
    }

    class CheckSmcTask implements Runnable {
        public CheckSmcTask() {
            // The constructor runs on the calling thread, so the dialog is shown there before the
            // worker thread starts.
            mProgress = showProgress("正在检测安全支付服务版本");
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = HANDLER_CHECK_APK_INSTALLED;
            try {
                String apkInfo = getLatestApkInfo(Constant.getAPKVersionURL());
                JSONObject obj = new JSONObject(apkInfo);
                // A missing "url-release" key or bad JSON throws, so the handler gets a null obj
                // and shows the failure dialog.
                String apkdlUrl = obj.getString("url-release");
                msg.obj = apkdlUrl;
            } catch (Exception e) {
                e.printStackTrace();
                msg.obj = null;
            }
            smcHandler.sendMessage(msg);
        }
    }

    class DownloadSmcTask implements Runnable {
        private String downloadUrl;

        public DownloadSmcTask(String result) {
            downloadUrl = result;
            // Built on the UI thread from handleMessage; run() later updates this dialog from the
            // worker thread.
            mProgress = new ProgressDialog(mContext);
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("提示");
                    builder.setMessage("确认取消下载安装包吗？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // The download loop sees this flag before writing its next chunk and
                            // returns SMC_DOWNLOAD_EXIT.
                            stopdownload = true;
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            stopdownload = false;
                            // Declining the cancel shows the same progress dialog again, and the
                            // download goes on.
                            mProgress.setCancelable(true);
                            mProgress.setTitle("下载安装包");
                            mProgress.show();
                        }
                    });
                    builder.show();
                }
            });
            mProgress.setCancelable(true);
            mProgress.setTitle("下载安装包");
            mProgress.show();
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = HANDLER_DOWNLOAD_SMC_TASK;
            try {
                int result = downloadApkFromURL(downloadUrl);
                msg.obj = result;
            } catch (Exception e) {
                e.printStackTrace();
                // Errors thrown before the copy loop, such as a failed connection or file
                // creation, end up here as a plain failure.
                msg.obj = SMC_CHECK_FAIL;
            }
            smcHandler.sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler smcHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Whatever the message, the current progress dialog is dismissed first, because each
            // step either opens a new dialog or ends the flow.
            closeProgress();
            int whatId = msg.what;
            switch (whatId) {
            case HANDLER_CHECK_APK_INSTALLED:
                String result = (String) msg.obj;
                if (result == null) {
                    showCheckFailedDialog();
                } else {
                    new Thread(new DownloadSmcTask(result)).start();
                }
                break;
            case HANDLER_DOWNLOAD_SMC_TASK:
                // msg.obj holds a boxed Integer, read back through its string form.
                int status = Integer.parseInt(msg.obj.toString());
                switch (status) {
                case SMC_INSTALL_CHECK:
                    showInstallConfirmDialog();// 下载完成，弹出确认安装
                    break;
                case SMC_CHECK_FAIL:
                    showCheckFailedDialog(); // 下载失败
                    break;
                case SMC_DOWNLOAD_EXIT:
                    Toast.makeText(mContext, "下载已取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    showCheckFailedDialog();
                    break;
                }
                break;
            }
        }
    };

    /**
     * Scans every installed package, not just one lookup, and returns the first match's
     * versionCode, or -1 if there is none.
     */
    private int getInstalledVersion(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        /* 遍历查询结果中是否包含指定应用 */
        for (PackageInfo ai : packageInfos) {
            if (packageName.equals(ai.packageName)) {
                return ai.versionCode;
            }
        }
        return -1;
    }

    // 连接SMC，获取最新APK的更新信息
    private String getLatestApkInfo(String apkInfoUrl) throws IOException {
        URL url = new URL(apkInfoUrl);
        URLConnection connection = url.openConnection();
        InputStream is = connection.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        try {
            // 50 is only the starting capacity; the buffer grows as bytes are appended one at a
            // time.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            byte[] receivedData = baf.toByteArray();
            // Decoded with the platform default charset.
            String jsonStr = new String(receivedData);
            return jsonStr;
        } finally {
            bis.close();
        }
    }

    private int downloadApkFromURL(String url) throws IOException {
        int result = SMC_CHECK_FAIL;
        // Reset on every download, so a cancel from an earlier run does not stop this one.
        stopdownload = false;
        URL u = new URL(url);
        URLConnection connection = u.openConnection();
        if (connection == null) {
            throw new IOException();
        }
        // getContentLength returns -1 when the server sends no length, and that value then becomes
        // the progress maximum.
        int contentLength = connection.getContentLength();
        mProgress.setMax(contentLength);
        int length = 0;
        byte[] buf = new byte[1024];
        InputStream is = connection.getInputStream();
        File file = new File(mContext.getCacheDir(), TEMP_APK_NAME);
        if (!file.exists())
            file.createNewFile();
        // Makes the cache file world-readable so a package installer running outside this app can
        // open it.
        Runtime.getRuntime().exec("chmod 644 " + file.getAbsolutePath());
        OutputStream os = new FileOutputStream(file);
        try {
            int len = 0;
            while ((len = is.read(buf, 0, buf.length)) > 0) {
                if (stopdownload) {
                    result = SMC_DOWNLOAD_EXIT;
                    // Returning inside try still runs the finally block, so both streams are
                    // closed; the partly written file stays in the cache.
                    return result;
                }
                os.write(buf, 0, len);
                length += len;
                mProgress.setProgress(length);
            }
            os.flush();
            result = SMC_INSTALL_CHECK;
        } catch (Exception e) {
            // A read or write error during the copy is reported as SMC_CHECK_FAIL rather than
            // thrown.
            result = SMC_CHECK_FAIL;
        } finally {
            is.close();
            os.close();
        }
        return result;
    }

    /**
     * 使用ProgressDialog
     */
    private ProgressDialog showProgress(CharSequence message) {
        ProgressDialog pdialog = new ProgressDialog(mContext);
        pdialog.setMessage(message);
        // Not cancelable, so the user cannot dismiss the version-check dialog while the request
        // runs.
        pdialog.setCancelable(false);
        pdialog.show();
        return pdialog;
    }

    private void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInstallConfirmDialog() {
        AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
        tDialog.setTitle("安装提示");
        tDialog.setMessage("为保证您的交易安全，需要您安装盛付通安全支付服务，才能进行付款。\n\n点击确定，立即安装。");
        tDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Must match the path used by downloadApkFromURL, the cache directory plus
                // TEMP_APK_NAME.
                String cachePath = mContext.getCacheDir().getAbsolutePath() + "/" + TEMP_APK_NAME;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Needed because mContext may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + cachePath), "application/vnd.android.package-archive");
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

    private void showCheckFailedDialog() {
        AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
        tDialog.setTitle("提示");
        tDialog.setMessage("安装盛付通安全支付服务失败,请检查手机联网状态是否良好");
        tDialog.setPositiveButton("关闭", null);
        tDialog.show();
    }
    
    /**
     * 校验已安装的安全支付服务APK的证书MD5指纹，仅在生产环境下校验
     * 
     * @return 指纹不匹配时返回false，其余情况返回true
     */
    public boolean verifyAPKCert() {
        try {
            if (Constant.getTargetStage() != Stage.PROD) {
                return true;
            }
            String apkCertThumbprint = getAPKCertThumbprint();
            if (apkCertThumbprint == null || apkCertThumbprint.equals("")) {
                return true;
            }
            if (Constant.SMC_THUMB_PRINT.equalsIgnoreCase(apkCertThumbprint)) {
                return true;
            } else {
                LogUtil.e(TAG, "证书指纹不匹配:expect:" + Constant.SMC_THUMB_PRINT + ",actual:" + apkCertThumbprint);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "证书匹配异常:expect:" + Constant.SMC_THUMB_PRINT + ",actual:"
                    + e.getMessage());
            return true;
        }

    }
    
    /**
     * Uses only the first signature; returns null if the package is not installed or has no
     * signatures.
     */
    private String getAPKCertThumbprint() {
        try {
            Signature[] s = mContext.getPackageManager().getPackageInfo(SMC_PACKAGE_NAME,
                    PackageManager.GET_SIGNATURES).signatures;
            if (s != null && s.length > 0) {
                return getCertThumbprint(s[0].toByteArray());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }
    
    /**
     * Parses the signature bytes as an X.509 certificate and returns its colon-separated MD5
     * thumbprint, or null if parsing fails.
     */
    private String getCertThumbprint(byte[] signature) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
            return getThumbprint(cert, "md5", ":");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns null for a null certificate or empty algorithm name, and an empty string when the
     * digest algorithm is unknown or the certificate cannot be encoded. For MD5 with ":" the 16
     * digest bytes give 16 hex pairs and 15 colons, 47 characters in all.
     */
    public static String getThumbprint(X509Certificate cert, String thumbAlg, String delimiter) {
        if (cert == null) {
            return null;
        }
        if (thumbAlg == null || thumbAlg.length() == 0) {
            return null;
        }

        String thumbPrint = "";
        try {
            MessageDigest md = MessageDigest.getInstance(thumbAlg);
            byte[] rawDigest = md.digest(cert.getEncoded());
            thumbPrint = getHex(rawDigest, delimiter);
        } catch (NoSuchAlgorithmException e) {
            thumbPrint = "";
            Log.e(TAG, "不支持[" + thumbAlg + "]算法！", e);
        } catch (CertificateEncodingException e) {
            thumbPrint = "";
            Log.e(TAG, "证书编码异常！", e);
        }
        return thumbPrint;
    }
    
    private static String getHex(byte[] buf, String delimiter) {
        String result = "";
        if (buf == null) {
            return "";
        }

        // A null or empty delimiter joins the hex pairs with nothing between them.
        String defaultDelimiter = "";
        if (delimiter != null && delimiter.length() > 0) {
            defaultDelimiter = delimiter;
        }

        for (int i = 0; i < buf.length; i++) {
            if (i > 0) {
                result += defaultDelimiter;
            }

            // toHexString sign-extends negative bytes: (byte)0x80 gives "ffffff80", cut to its
            // last two characters "80", while 0x0A gives "a", padded to "0a", and each pair is
            // then upper-cased.
            String converted = Integer.toHexString(buf[i]);
            if (converted.length() > 2) {
                converted = converted.substring(converted.length() - 2);
            } else if (converted.length() < 2) {
                converted = "0" + converted;
            }
            result += converted.toUpperCase();
        }

        return result;
    }
    
    @SuppressLint("DefaultLocale")
    public static String encryptMD5(String input) {
        if (input == null || input.equals("")) {
            return "";
        }
        StringBuffer buf = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes("UTF-8"));
            byte b[] = md.digest();
            buf = new StringBuffer(b.length * 2);
            for (int i = 0; i < b.length; i++) {
                // Masking with 0xff keeps bytes non-negative, and values under 0x10 get a leading
                // zero, so 0x05 becomes "05" and each byte gives exactly two digits.
                if ((b[i] & 0xff) < 0x10)
                    buf.append("0");
                buf.append(Long.toHexString(b[i] & 0xff));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return buf.toString().toUpperCase();
    }

}
