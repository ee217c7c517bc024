/*
 * onCreate builds the whole layout in code: the hint, a masked display, three rows of digit keys,
 * a row with del, the tenth digit and ok, and an optional cancel row. Every key routes to onClick,
 * which reads the key's tag to edit the shared password buffer or to finish. finishInput encrypts,
 * clears the buffer, dismisses, and only then reports. The listener set in the constructor turns
 * any cancel into callback.onCancel.
 */
package com.zaltedex.smc.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedex.smc.crypto.CryptoHelper;
import com.zaltedex.smc.crypto.RandomKeyHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The secure keyboard: a digit keypad (in random order when asked) that collects up to maxLength
 * digits. On confirm the digits are AES-encrypted under a fresh random key and only the key
 * (Base64) and the cipher text reach the callback; cancel reports onCancel. Each key carries its
 * digit, or "del", "cancel" or "ok", as its tag.
 */
public class SafekeyboardDialog extends Dialog implements View.OnClickListener {

    /**
     * Callback for the result of a password entry on the secure keyboard.
     */
    public interface OnPasswordCallback {
        /**
         * length is the digit count taken before the buffer is cleared; randomKeyBase64 encodes
         * the UTF-8 bytes of the 16-character random key, which makes 24 Base64 characters.
         */
        public void onPasswordEncryptFinish(String randomKeyBase64, String encryptedPwd, int length);

        public void onCancel();
    }

    private static final int COLOR_KEY = Color.WHITE;
    private static final int COLOR_KEY_PRESSED = 0xFFD0D0D0;
    private static final int COLOR_OK = 0xFF3898F2;
    private static final int COLOR_OK_PRESSED = 0xFF1E6FB8;
    private static final int COLOR_CANCEL = 0xFF8A8A8A;
    private static final int COLOR_CANCEL_PRESSED = 0xFF5E5E5E;

    private final int maxLength;
    private final String hint;
    private final boolean showButtons;
    private final boolean randomKey;
    /**
     * Holds the digits typed so far; it is emptied after a confirm, so the plain digits do not
     * stay in the dialog.
     */
    private final StringBuilder password = new StringBuilder();
    private OnPasswordCallback callback;
    private TextView passwordView;

    /**
     * @param showButtons whether the cancel and confirm keys are shown
     * @param numberKeys  the keypad is a digit keypad
     * @param randomKey   whether the digits are shuffled
     */
    public SafekeyboardDialog(Context context, int maxLength, String hint, boolean showButtons,
            boolean numberKeys, boolean randomKey) {
        super(context);
        this.maxLength = maxLength;
        this.hint = hint;
        this.showButtons = showButtons;
        this.randomKey = randomKey;
        // The cancel key and a back press on this cancelable dialog both reach onCancel through
        // this listener; dismiss alone does not fire it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void setPasswordCallback(OnPasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which installs the window's
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFE8E8E8);

        TextView hintView = new TextView(getContext());
        hintView.setText(hint);
        hintView.setTextColor(0xFF2D2D2D);
        hintView.setGravity(Gravity.CENTER);
        root.addView(hintView);
        passwordView = new TextView(getContext());
        passwordView.setTextColor(0xFF2D2D2D);
        passwordView.setTextSize(24);
        passwordView.setGravity(Gravity.CENTER);
        root.addView(passwordView);

        List<String> digits = new ArrayList<String>();
        for (int i = 1; i <= 9; i++) {
            digits.add(String.valueOf(i));
        }
        digits.add("0");
        // Unshuffled, the list is 1 to 9 followed by 0, which gives a phone-style pad; shuffled,
        // any digit can land on any key.
        if (randomKey) {
            Collections.shuffle(digits, new SecureRandom());
        }
        for (int row = 0; row < 3; row++) {
            // Row r takes list indices 3r to 3r+2, so the three rows use indices 0 to 8, and index
            // 9 goes in the middle of the bottom row.
            root.addView(newRow(newKey(digits.get(row * 3)), newKey(digits.get(row * 3 + 1)),
                    newKey(digits.get(row * 3 + 2))));
        }
        root.addView(newRow(newKey("del", "删除", COLOR_CANCEL, COLOR_CANCEL_PRESSED),
                newKey(digits.get(9)), newKey("ok", "确定", COLOR_OK, COLOR_OK_PRESSED)));
        if (showButtons) {
            root.addView(newRow(newKey("cancel", "取消", COLOR_CANCEL, COLOR_CANCEL_PRESSED)));
        } else {
            // INVISIBLE keeps the ok key's slot, so the bottom row still splits into three equal
            // thirds.
            root.findViewWithTag("ok").setVisibility(View.INVISIBLE);
        }
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private LinearLayout newRow(Button... keys) {
        LinearLayout row = new LinearLayout(getContext());
        for (Button key : keys) {
            // A width of 0 with weight 1 shares the row equally: three keys take a third each, and
            // the lone cancel key takes the full width.
            row.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    private Button newKey(String digit) {
        return newKey(digit, digit, COLOR_KEY, COLOR_KEY_PRESSED);
    }

    private Button newKey(String tag, String text, int color, int pressedColor) {
        Button key = new Button(getContext());
        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty state set matches every state.
        background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        background.addState(new int[0], new ColorDrawable(color));
        key.setBackgroundDrawable(background);
        // Digit keys get dark text on white; the coloured del, ok and cancel keys get white text.
        key.setTextColor(color == COLOR_KEY ? 0xFF2D2D2D : Color.WHITE);
        key.setText(text);
        key.setTag(tag);
        key.setOnClickListener(this);
        return key;
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        if ("cancel".equals(tag)) {
            cancel();
        } else if ("ok".equals(tag)) {
            finishInput();
        } else if ("del".equals(tag)) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else if (maxLength <= 0 || password.length() < maxLength) {
            password.append(tag);
        }
        // Shows one dot per digit by building a zeroed char array of the buffer's length and
        // replacing each '\0'; 3 digits give three dots.
        passwordView.setText(new String(new char[password.length()]).replace('\0', '●'));
    }

    private void finishInput() {
        try {
            String key = RandomKeyHelper.nextKey();
            // The AES key is the MD5 of the random string, so whoever holds the Base64 key can
            // rebuild the same AES key through CryptoHelper.aesKey.
            String encrypted = CryptoHelper.aesEncrypt(password.toString(), CryptoHelper.aesKey(key));
            String keyBase64 = Base64.encodeToString(key.getBytes("UTF-8"), Base64.NO_WRAP);
            // The length is read here because setLength(0) on the next line would make it 0.
            int length = password.length();
            password.setLength(0);
            // dismiss, unlike cancel, does not trigger the cancel listener, so only
            // onPasswordEncryptFinish is reported.
            dismiss();
            if (callback != null) {
                callback.onPasswordEncryptFinish(keyBase64, encrypted, length);
            }
        } catch (Exception e) {
            // A failure in key generation or encryption ends as a cancel, so the callback gets
            // onCancel instead of a result.
            cancel();
        }
    }
}
