package com.zaltedex.smc.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES/RSA envelope: data is AES-encrypted under a key derived from a secret string, and the
 * secret is RSA-encrypted under the server's public key. Results are Base64 without line breaks.
 */
public final class CryptoHelper {
    public static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    public static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * AES-128 key: the MD5 digest of the UTF-8 secret.
     */
    public static SecretKey aesKey(String secret) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(secret.getBytes("UTF-8"));
        return new SecretKeySpec(digest, "AES");
    }

    public static String aesEncrypt(String data, SecretKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * The public key from its Base64 X.509 encoding, as the auth reply's pubKey carries it.
     */
    public static PublicKey rsaPublicKey(String base64) throws Exception {
        byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static String rsaEncrypt(byte[] data, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
