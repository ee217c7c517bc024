/*
 * Watches the SMS inbox for an unread message from a set of sender numbers and hands its body,
 * with a code position and length, to a Handler. setPhoneList adds sender numbers and sets the
 * position and length in static fields that every instance shares. onChange queries unread inbox
 * messages from those numbers, newest first, and posts the newest body as message 1. After
 * posting, reset restores the two default numbers and -1 values.
 */
package com.zaltedex.smc.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaltedex.smc.utils.DebugLog;

/**
 * 短信监听类
 */
public final class SmsInboxObserver extends ContentObserver {
    private Activity activity = null;//上下文对象 
    private Handler handler = null;// 更新UI线程用的handle

    /**
     * Comma-separated sender numbers; onChange splits this one string into both the query
     * placeholders and the query arguments, one of each per entry.
     */
    private static String phoneList = "10690079,10690882";//收件箱短信号 每个号码用逗号分开
    private static int noteStart = -1;//验证码字符的开始位置
    private static int noteLen = -1;//验证码字符的长度 

    public SmsInboxObserver(Activity activity, Handler handler) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * 说明手机号和验证码规则
     *
     * @param phoneSms    手机号码 用逗号分开
     * @param smsStartStr 验证码开始字符位置 如:2
     * @param smsLenStr   验证码的字符长度 如:4
     */
    public static String setPhoneList(String phoneSms, String smsStartStr,
                                      String smsLenStr) {
        String result = "ok";
        try {
            // Clears numbers added by an earlier call, so the list is always the defaults plus
            // this call's numbers.
            reset();
            DebugLog.log("SmsObserver setPhoneList START " + "phoneListStr="
                    + phoneSms + ",msgStart=" + smsStartStr + ",msgLen="
                    + smsLenStr);
            // Example: setPhoneList("12345,10690079", "2", "4") appends only 12345, leaving
            // "10690079,10690882,12345", noteStart 2 and noteLen 4. Wrapping both sides in commas
            // stops a short number from matching inside a longer one.
            String[] phoneStr = phoneSms.split(",");
            for (String phoneNum : phoneStr) {
                if (!("," + phoneList + ",").contains("," + phoneNum + ",")) {
                    phoneList += "," + phoneNum;
                }
            }
            noteStart = Integer.parseInt(smsStartStr);
            noteLen = Integer.parseInt(smsLenStr);
            DebugLog.log("SmsObserver setPhoneList END " + "phoneListStr="
                    + phoneList + ",noteStart=" + noteStart + ",noteLen="
                    + noteLen);
        } catch (Exception e) {
            // A null phoneSms, or a start or length that is not a number, ends here and returns
            // "fail"; numbers added before a parse failure stay in the list.
            DebugLog.logException(e);
            result = "fail";
        }
        return result;
    }

    private static void reset() {
        phoneList = "10690079,10690882";
        noteLen = noteStart = -1;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);

        try {
            // For three numbers this builds "address in (?,?,?) and  read =? " and argsStr holds
            // the three numbers followed by "0", so only unread messages match.
            StringBuffer selection = new StringBuffer();
            String[] phoneStr = phoneList.split(",");
            int size = phoneStr.length;
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    selection.append("address in (?");
                } else {
                    selection.append(",?");
                }
                if (i == (size - 1)) {
                    selection.append(") and ");
                }
            }
            selection.append(" read =? ");

            String selectionArgs = phoneList + ",0";
            String[] argsStr = selectionArgs.split(",");
            DebugLog.log("SmsObserver onChange selection:" + selection
                    + ",selectionArgs=" + selectionArgs);
            Cursor cursor = activity.getContentResolver().query(
                    Uri.parse("content://sms/inbox"), new String[]{"body"},
                    selection.toString(), argsStr, "date desc");

            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        // With date desc ordering, the first row is the newest matching message;
                        // older ones are not read.
                        cursor.moveToFirst();
                        String msgbody = cursor.getString(cursor
                                .getColumnIndex("body"));

                        Message message = new Message();
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("sms", msgbody);
                        bundle.putInt("noteStart", noteStart);
                        bundle.putInt("noteLen", noteLen);
                        DebugLog.log("SmsObserver onChange " + "noteStart="
                                + noteStart + ",noteLen=" + noteLen);
                        message.setData(bundle);
                        handler.sendMessage(message);// 发送消息
                        // After this reset, a later change with no new setPhoneList call matches
                        // only the default numbers and passes -1 for both positions.
                        reset();
                    }
                } finally {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }
}
