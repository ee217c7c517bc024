/*
 * Checks an installed package through PackageManager: that it exists, that its versionCode reaches
 * a minimum, and that the MD5 and SHA1 fingerprints of its first signing certificate match given
 * strings. The public check methods chain the private checks with &&, so a check runs only when
 * every earlier one passed. A failing check writes its reason to appCheckResult only while that
 * field is null, so it keeps the first failure. Nothing in this class clears the field, so a
 * reused instance keeps reporting the first failure of any earlier call.
 */
package com.quararex.youni.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;

public class ApkHelper {
	public enum AppCheckResult {

		INVALID_CHANNEL("渠道号不正确"), INVALID_SIGNATURE("签名不正确"),
		APP_NOT_EXIST("软件尚未安装"), APP_VERSION_TOO_LOW("版本过低");
		private String msg;

		private AppCheckResult(String msg) {
			this.msg = msg;
		}

		public String getMsg() {
			return msg;
		}

	}

	Context mContext = null;
	/**
	 * Null until a check fails, then fixed to that first failure reason.
	 */
	AppCheckResult appCheckResult;

	public ApkHelper(Context context) {
		mContext = context;
	}

	/**
	 * For an absent package this returns false with APP_NOT_EXIST, and neither version nor
	 * signature is queried.
	 */
	public boolean checkApp(String pkgName, String expectedMD5digest,
			String expectedSHA1Digest, int versionCode) {
		return isAppExist(pkgName)
				&& isVersionAtLeast(versionCode, pkgName)
				&& isSignatureLegal(pkgName, expectedSHA1Digest,
						expectedMD5digest);
	}

	public boolean checkAppWithoutDigest(String pkgName, int versionCode) {
		return isAppExist(pkgName)
				&& isVersionAtLeast(versionCode, pkgName);
	}

	/**
	 * For example, installed 121 against required 122 gives false and records APP_VERSION_TOO_LOW,
	 * while 122 or more passes; a package not found here also counts as too low.
	 */
	private boolean isVersionAtLeast(int versionCode, String pkgName) {
		boolean checkedResult;
		try {
			int actualVersionCode = mContext.getPackageManager()
					.getPackageInfo(pkgName, 0).versionCode;
			checkedResult = actualVersionCode >= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			checkedResult = false;
		}
		if (!checkedResult && appCheckResult == null) {
			appCheckResult = AppCheckResult.APP_VERSION_TOO_LOW;
		}
		return checkedResult;
	}


	public boolean checkAppWithoutChannelId(String pkgName,
			String expectedMD5digest, String expectedSHA1Digest) {
		return isAppExist(pkgName)
				&& isSignatureLegal(pkgName, expectedSHA1Digest,
						expectedMD5digest);
	}

	public boolean isAppExist(String pkgName) {
		boolean checkedResult = true;
		PackageManager manager = mContext.getPackageManager();
		Log.d("time1", String.valueOf(System.currentTimeMillis()));
		try {
			manager.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			checkedResult = false;
			Log.d("time2", String.valueOf(System.currentTimeMillis()));
		}
		if (!checkedResult && appCheckResult == null) {
			appCheckResult = AppCheckResult.APP_NOT_EXIST;
		}		
		return  checkedResult;
	}



	/**
	 * Reads the meta-data entry channelKey as a string, and as an int when the string is empty; a
	 * negative int leaves channelId null, which never matches. Bundle.getInt returns 0 for an
	 * absent key, so a missing entry becomes "0".
	 */
	private boolean isChannelIdLegal(String pkgName, String channelKey,
			String expectedChannelId) {
		String channelId = null;
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			String actualChannelId = appInfo.metaData.getString(channelKey);
			if (TextUtils.isEmpty(actualChannelId)) {
				int intChannelValue = appInfo.metaData.getInt(channelKey);
				if (intChannelValue >= 0) {
					channelId = String.valueOf(intChannelValue);
				}
			} else {
				channelId = actualChannelId;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		boolean checkedResult = expectedChannelId.equalsIgnoreCase(channelId);
		if (!checkedResult && appCheckResult == null) {
			appCheckResult = AppCheckResult.INVALID_CHANNEL;
		}
		return checkedResult;

	}

	/**
	 * Only the first entry of the signatures array is used.
	 */
	private byte[] getSignInfo(String pkgName) {
		Signature sign = null;
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);

			Signature[] signs = packageInfo.signatures;
			sign = signs[0];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sign.toByteArray();
	}

	/**
	 * Both fingerprints must match ignoring case, so upper-case expected strings match
	 * doFingerprint's lower-case output; if digesting throws, the actual value stays null and the
	 * check fails. Parameters take SHA1 before MD5.
	 */
	private boolean isSignatureLegal(String pkgName, String SHA1Fingerprints,
			String MD5Fingerprints) {
		String actualMD5 = null;
		String actualSha1 = null;
		try {
			actualMD5 = doFingerprint(getSignInfo(pkgName), "MD5");
			actualSha1 = doFingerprint(getSignInfo(pkgName), "SHA1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean checkedResult = MD5Fingerprints.equalsIgnoreCase(actualMD5)
				&& SHA1Fingerprints.equalsIgnoreCase(actualSha1);
		if (!checkedResult && appCheckResult == null) {
			appCheckResult = AppCheckResult.INVALID_SIGNATURE;
		}
		return checkedResult;
	}

	private String doFingerprint(byte[] certificatebytes, String algorithm)
			throws Exception {
		// colon-separated hex digest of the signing certificate
		MessageDigest md = MessageDigest.getInstance(algorithm);
		md.update(certificatebytes);
		byte[] digest = md.digest();

		String toRet = "";
		for (int i = 0; i < digest.length; ++i) {
			if (i != 0)
				toRet += ":";
			// & 0xff maps a signed byte to 0..255, e.g. -1 becomes 255 and prints "ff"; a
			// one-digit result such as 0x0a gets a leading zero, "0a", so each group has two
			// digits.
			int b = digest[i] & 0xff;
			String hex = Integer.toHexString(b);
			if (hex.length() == 1)
				toRet += "0";
			toRet += hex;
		}
		return toRet;
	}
}
