package com.zaltedex.smc.keyboard;

/**
 * Callback for the result of a password entry on the secure keyboard.
 */
public interface SafekeyboardDialog$OnPasswordCallback {
        public void onPasswordEncryptFinish(String randomKeyBase64, String encryptedPwd,int length);
        public void onCancel();
    }
