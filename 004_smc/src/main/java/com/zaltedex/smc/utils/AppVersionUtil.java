package com.zaltedex.smc.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The host app's versionName, sent as appVersion in the auth request; "" when it has none.
 */
public final class AppVersionUtil {

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
