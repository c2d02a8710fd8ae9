/*
 * Requests REQUEST_INSTALL_PACKAGES as soon as the activity is created. Once the package manager
 * reports that installs are allowed, it passes the stored APK path to Global.InstallApp. Otherwise
 * it shows a toast and schedules another request through a Handler, whose pending callbacks are
 * dropped when the activity is destroyed.
 */
package com.zalvorix.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class PermissionActivity extends Activity {

    /**
     * Request code that routes the permission result into the switch below.
     */
    public final int INSTALL_PACKAGES_REQUEST_CODE = 10;
    String apkPath = "";
    private final Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Global.InstallApp passes the APK path in the intent extra "apkPath".
        apkPath = getIntent().getStringExtra("apkPath");
        requestPermission();
    }

    /**
     * The result arrives in onRequestPermissionsResult carrying request code 10.
     */
    void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Below API 26 the callback does nothing, because canRequestPackageInstalls exists only
        // from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        switch (requestCode) {
            // The outcome is decided by canRequestPackageInstalls, not by grantResults.
            case INSTALL_PACKAGES_REQUEST_CODE:
                //REQUEST_INSTALL_PACKAGES权限申请回调
                if (getPackageManager().canRequestPackageInstalls()) {
                    //权限允许安装
                    Global.InstallApp(this, apkPath);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PermissionActivity.this, "No Permission", Toast.LENGTH_LONG).show();
                        }
                    });

                    // When the permission is denied, a toast is shown and the request is repeated
                    // after 20 seconds. This repeats until the permission is granted or the activity
                    // is destroyed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestPermission();
                                }
                            });
                        }
                    }, 20000);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending retry so requestPermission never runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
