/*
 * Starts installing an APK at a file path. When the platform first needs leave to install
 * packages, it goes through PermissionActivity instead, which opens the installer once leave is
 * granted.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class Global {

    /**
     * Opens the package installer on the APK at apkPath. From O on, without leave to install
     * packages, PermissionActivity asks for it first and calls back here.
     */
    public static void InstallApp(Activity activity, String apkPath) {
        // canRequestPackageInstalls exists only from API 26, so the version test must come first;
        // the short-circuit keeps older devices from calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            Intent intent = new Intent(activity, PermissionActivity.class);
            // The path travels in this extra so the installer can still be opened after the grant;
            // InstallTest checks that it arrives unchanged.
            intent.putExtra("apkPath", apkPath);
            activity.startActivity(intent);
            // Without leave, the installer is not started now, only the request for leave.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
