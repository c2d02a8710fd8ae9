/*
 * Walks through the app's start as a launcher would and prints each screen. It builds the
 * manifest's launcher activity and lets five seconds of main-looper time pass so delayed work such
 * as the splash timer fires. It then prints the four text views of any showing dialog and follows
 * the intent that activity started, until an activity starts nothing. Each pass depends on the
 * intent recorded by the one before, so the order of steps within a pass matters.
 */
package com.caldanor.caldanor_dc_channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start, as the host does it: the manifest's application, its launcher activity, the splash
 * running out, and each started activity after it. Prints what is on screen. Run it with
 * `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // This is null when the manifest declares no launcher activity, and then the loop never
        // runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // Passing the intent itself gives the activity the same extras and flags; setup runs
            // create, start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("activity: " + activity.getClass().getName());
            // The first child of android.R.id.content is the root of the layout set with
            // setContentView, or null when none was set.
            View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (content != null && content.getBackground() instanceof ColorDrawable) {
                // %08x keeps the alpha byte, so opaque white prints as #ffffffff.
                System.out.printf("  background: #%08x%n", ((ColorDrawable) content.getBackground()).getColor());
            }
            // Delayed posts on the main thread run during this window. A splash that waits longer
            // than five seconds would leave no started intent, and the walk would end there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // getLatestDialog spans the whole run, so a dialog from an earlier activity that is
            // still showing would be printed again.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                for (String name : new String[]{"brProtocolTitle", "brProtocolMessage", "brProtocolPositive", "brProtocolNegative"}) {
                    // The ids come from the dialog's layout resources, so they are looked up by
                    // name in the app's merged resources.
                    TextView view = dialog.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
                    System.out.println("  dialog " + name + ": " + view.getText());
                }
            }
            // This pops the first intent this activity started; null ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                // Flags print in hex, so FLAG_ACTIVITY_NEW_TASK together with
                // FLAG_ACTIVITY_CLEAR_TASK shows as 0x10008000.
                System.out.println("  finishing: " + activity.isFinishing() + ", starts " + intent.getComponent().getShortClassName()
                        + " flags 0x" + Integer.toHexString(intent.getFlags()));
            }
        }
    }
}
