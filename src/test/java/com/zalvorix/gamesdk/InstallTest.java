/*
 * Checks Global.InstallApp in both branches. With leave to install, it starts the package
 * installer on a file URI of the APK. Without it, it starts PermissionActivity, which asks for
 * REQUEST_INSTALL_PACKAGES until granted and then opens the installer itself. Robolectric's
 * package manager decides what canRequestPackageInstalls returns.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.caldanor.caldanor_dc_channel.MainHunterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    private static final String APK = "/sdcard/update.apk";

    private final Activity game = Robolectric.buildActivity(MainHunterActivity.class).setup().get();

    private void allowInstalls(boolean allowed) {
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(allowed);
    }

    private static void assertInstaller(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file://" + APK, intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void installerStartsWhenAllowed() {
        allowInstalls(true);
        Global.InstallApp(game, APK);
        assertInstaller(shadowOf(game).getNextStartedActivity());
    }

    /**
     * The permission request that the activity has just made, answered the way Android brings
     * the answer back.
     */
    private static void answer(Activity activity, int grant) {
        // The request is read back from the activity's recorded starts, and the answer is fed in
        // through receiveResult with the extras the platform fills in.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant}));
    }

    @Test
    public void permissionIsAskedUntilGranted() {
        allowInstalls(false);
        Global.InstallApp(game, APK);
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();

        // A denial shows a toast and starts nothing.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("No Permission", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After a denial the activity must ask again. Twenty seconds of main-looper time let a
        // delayed request be made, and the next answer() then finds it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        // Leave is switched on before the grant arrives, as the platform would do after the user
        // allows it.
        allowInstalls(true);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // The installer is now started by PermissionActivity itself, with the path carried in its
        // extra.
        assertInstaller(shadowOf(activity).getNextStartedActivity());
    }
}
