/*
 * getInstance keeps one shared instance and swaps in the latest Context on each call, so every
 * later lookup uses the most recent caller's context. saveAuthInfo and getPayOrderInfo write and
 * read the same five keys. getSessionInfo gathers telephony identifiers, a root check, build data,
 * network, screen size and Wi-Fi MAC into a SessionInfo, and falls back to "" for any value that
 * the permission or the platform withholds.
 */
package com.zaltedex.smc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zaltedex.smc.enums.HybridClientType;
import com.zaltedex.smc.enums.NetworkType;
import com.zaltedex.smc.enums.PlatformType;
import com.zaltedex.smc.enums.SimNetworkType;
import com.zaltedex.smc.model.PayOrderInfo;
import com.zaltedex.smc.model.SessionInfo;

import java.io.File;

/**
 * Device and session facts for the auth request, and the auth info (ticket, phone numbers, public
 * key) that the server returned, kept in the SharedPreferences "smc_auth".
 */
public final class SmcManager {
    private static final String PREFS = "smc_auth";
    /**
     * An su binary at any one of these paths is enough to count the device as rooted.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    private static SmcManager instance;
    private Context context;
    private boolean wifiEnabledByApp;

    private SmcManager(Context context) {
        this.context = context;
    }

    /**
     * synchronized, so two concurrent first calls cannot create two instances.
     */
    public static synchronized SmcManager getInstance(Context context) {
        if (instance == null) {
            instance = new SmcManager(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Records whether the payment screen switched Wi-Fi on itself.
     */
    public void setWifiEnabled(boolean enabledByApp) {
        this.wifiEnabledByApp = enabledByApp;
    }

    public void saveAuthInfo(PayOrderInfo info) {
        // commit writes synchronously, so a getPayOrderInfo that follows reads the new values.
        prefs().edit()
                .putString("ticket", info.getTicket())
                .putString("ticketVersion", info.getTicketVersion())
                .putString("phoneNo1", info.getPhoneNo1())
                .putString("phoneNo2", info.getPhoneNo2())
                .putString("pubKey", info.getPubKey())
                .commit();
    }

    public PayOrderInfo getPayOrderInfo() {
        SharedPreferences prefs = prefs();
        PayOrderInfo info = new PayOrderInfo();
        // Each key falls back to "" when it was never saved.
        info.setTicket(prefs.getString("ticket", ""));
        info.setTicketVersion(prefs.getString("ticketVersion", ""));
        info.setPhoneNo1(prefs.getString("phoneNo1", ""));
        info.setPhoneNo2(prefs.getString("phoneNo2", ""));
        info.setPubKey(prefs.getString("pubKey", ""));
        return info;
    }

    public PayOrderInfo getAuthInfo() {
        return getPayOrderInfo();
    }

    /**
     * The saved ticket version as a number; 0 when there is none.
     */
    public int getTicketVersion() {
        try {
            // Example: a stored "3" gives 3; the "" default or a non-numeric value such as "v2"
            // throws NumberFormatException and gives 0.
            return Integer.parseInt(getPayOrderInfo().getTicketVersion());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public SessionInfo getSessionInfo() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SessionInfo info = new SessionInfo();
        String imei = "";
        String imsi1 = "";
        String imsi2 = "";
        // The three identifier reads share one try: a SecurityException keeps whatever was read
        // before it and leaves the rest as "".
        try {
            imei = orEmpty(tm.getImei());
            imsi1 = orEmpty(tm.getSubscriberId());
            // Slot index 1 is the second SIM; with no active subscription there, imsi2 stays "".
            // Otherwise its subscriber id comes from a TelephonyManager bound to that
            // subscription.
            SubscriptionInfo second = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(1);
            if (second != null) {
                imsi2 = orEmpty(tm.createForSubscriptionId(second.getSubscriptionId()).getSubscriberId());
            }
        } catch (SecurityException e) {
            DebugLog.log("SmcManager no phone state permission: " + e.getMessage());
        }
        info.setAppId(HybridClientType.SMC_ANDROID_HYBRID.getCode());
        // The IMEI also serves as the device id, so both are "" without the permission.
        info.setDeviceId(imei);
        info.setImei(imei);
        info.setImsi1(imsi1);
        info.setImsi2(imsi2);
        info.setRoot(isRooted());
        info.setBrand(Build.BRAND);
        info.setModel(Build.MODEL);
        info.setOsType(PlatformType.ANDROID.getCode());
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setNetworkType(networkType(tm).getCode());
        info.setPhoneType(phoneType(tm).getCode());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Formatted as width*height in pixels, for example 1080*1920.
        info.setResolution(metrics.widthPixels + "*" + metrics.heightPixels);
        // WifiManager is taken from the application context; a null manager gives an empty MAC.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        info.setWifiMac(wifi == null ? "" : orEmpty(wifi.getConnectionInfo().getMacAddress()));
        return info;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private NetworkType networkType(TelephonyManager tm) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives TYPE_NONE before the subtype is
        // consulted.
        if (active == null || !active.isConnected()) {
            return NetworkType.TYPE_NONE;
        }
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.TYPE_WIFI;
        }
        // For a mobile network the subtype picks the generation, for example NETWORK_TYPE_HSPA
        // gives TYPE_3G and NETWORK_TYPE_LTE gives TYPE_4G.
        switch (active.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            return NetworkType.TYPE_2G;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
            return NetworkType.TYPE_3G;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return NetworkType.TYPE_4G;
        default:
            // An unlisted subtype on a mobile network gives TYPE_CELL; any other type that is not
            // Wi-Fi gives TYPE_UNKNOWN.
            return active.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.TYPE_CELL : NetworkType.TYPE_UNKNOWN;
        }
    }

    private static SimNetworkType phoneType(TelephonyManager tm) {
        // Phone types other than GSM and CDMA, such as none or SIP, map to TYPE_NONE.
        switch (tm.getPhoneType()) {
        case TelephonyManager.PHONE_TYPE_GSM:
            return SimNetworkType.TYPE_GSM;
        case TelephonyManager.PHONE_TYPE_CDMA:
            return SimNetworkType.TYPE_CDMA;
        default:
            return SimNetworkType.TYPE_NONE;
        }
    }
}
