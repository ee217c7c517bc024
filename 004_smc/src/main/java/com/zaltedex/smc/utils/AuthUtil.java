/*
 * Builds the request parameters for a fetch. With no stored ticket, the caller's params pass
 * through unchanged. Otherwise they are extended with a random seqId, phone numbers and IMSIs,
 * then AES-encrypted under a key made from a random key plus an MD5 of appId and deviceId. The
 * random key plus the ticket is RSA-encrypted with the stored public key. Both ciphertexts are
 * URL-encoded into an encryptedData/encryptedKey query string, and any failure is rethrown
 * unchanged through sneakyThrow.
 */
package com.zaltedex.smc.utils;

import android.app.Activity;

import com.zaltedex.smc.codec.MD5Util;
import com.zaltedex.smc.crypto.CryptoHelper;
import com.zaltedex.smc.crypto.RandomKeyHelper;
import com.zaltedex.smc.model.PayOrderInfo;
import com.zaltedex.smc.model.SessionInfo;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthUtil {
	
	public static JSONObject getEncryptedParams(JSONObject fetchParams, Activity activity, SessionInfo sessionInfo) throws JSONException {
		JSONObject fetchResult = new JSONObject();
		Trace trace = Trace.start("AuthUtil.getEncryptedParams");
		
		try {
			// A null fetchParams returns an empty JSON object with no encryptedParams key.
			if (fetchParams != null) {
				String params = fetchParams.getString("params");
				trace.step("get auth info from pref");
				PayOrderInfo payOrderInfo = SmcManager.getInstance(activity).getPayOrderInfo();
				if (WoaSessionChecker.isBlank(payOrderInfo.getTicket())) {
					fetchResult.put("encryptedParams", params);
				} else {
					StringBuffer sb = new StringBuffer("");
					// Blank params add nothing, so the plaintext then starts directly with seqId.
					if (!WoaSessionChecker.isBlank(params)) {
						sb.append(params).append("&");
					}
					// A SessionInfo passed in by the caller is used as is; only null triggers a
					// lookup through SmcManager.
					if (sessionInfo == null) {
						trace.step("get device info");
						sessionInfo = SmcManager.getInstance(activity).getSessionInfo();
					}
					sb.append("seqId").append("=");
					sb.append(UUID.randomUUID().toString()).append("&");
					sb.append("phoneNo1").append("=");
					sb.append(payOrderInfo.getPhoneNo1()).append("&");
					sb.append("phoneNo2").append("=");
					sb.append(payOrderInfo.getPhoneNo2()).append("&");
					sb.append("imsi1").append("=");
					sb.append(sessionInfo.getImsi1()).append("&");
					sb.append("imsi2").append("=");
					sb.append(sessionInfo.getImsi2());
					trace.step("get randomKey");
					String randomKey = RandomKeyHelper.nextKey();
					trace.step("md5(deviceid)");
					String securityKey = randomKey + MD5Util.encryptMD5(sessionInfo.getAppId() + sessionInfo.getDeviceId());
					trace.step("AES(params)");
					String aesResult = CryptoHelper.aesEncrypt(sb.toString(), CryptoHelper.aesKey(securityKey));
					trace.step("RSA(AESResult)");
					// The same randomKey is the prefix of the AES key material above and of the
					// RSA plaintext here, which ties the two ciphertexts together.
					String rsaResult = CryptoHelper.rsaEncrypt((randomKey + payOrderInfo.getTicket()).getBytes("utf-8"),
							   CryptoHelper.rsaPublicKey(payOrderInfo.getPubKey()));
					trace.step("URLEncode(encryptData)");
					StringBuffer envelope = new StringBuffer();
					// Encoding keeps any '&', '=' or '+' in either ciphertext from splitting or
					// corrupting the query pairs.
					envelope.append("encryptedData").append("=").append(URLEncoder.encode(aesResult, "UTF-8"))
						.append("&").append("encryptedKey").append("=")
						.append(URLEncoder.encode(rsaResult, "UTF-8"));
					fetchResult.put("encryptedParams", envelope.toString());
					trace.end();
				}
			}
		} catch (Throwable e) {
			// Catching Throwable also covers the UnsupportedEncodingException from getBytes and
			// URLEncoder. It leaves the method as the original exception, not wrapped.
			throw AuthUtil.<RuntimeException>sneakyThrow(e);
		}
		
		return fetchResult;
		
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
		// return type only lets the caller write throw.
		throw (T) thrown;
	}

}
