package com.vivo.unionsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the vivo union SDK's helpers: asks the package manager.
 */
public class Helpers {

    /**
     * The versionCode of an installed package, or -1 when it is not installed.
     */
    public static int getAppVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
