package com.zaltedex.smc.codec;

import android.annotation.SuppressLint;

import com.zaltedex.smc.utils.WoaSessionChecker;

import java.security.MessageDigest;

public final class MD5Util {
	@SuppressLint("DefaultLocale")
	public static String encryptMD5(String data) {
		
		if (WoaSessionChecker.isEmpty(data)) {
			return "";
		}
		
		MessageDigest md5;
		StringBuffer hexValue = null;

		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(data.getBytes("UTF-8"));
			byte[] byteArray = md5.digest();
			hexValue = new StringBuffer(byteArray.length * 2);
			for (int i = 0; i < byteArray.length; ++i) {
				if ((byteArray[i] & 0xFF) < 0x10)
					hexValue.append("0");
				hexValue.append(Long.toHexString(byteArray[i] & 0xFF));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return hexValue.toString().toUpperCase();
	}

}
