package com.zaltedex.smc.utils;

import android.content.Context;

/**
 * Reads a string resource of the host app by its name; an unknown name gives "".
 */
public final class StringResources {

    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
