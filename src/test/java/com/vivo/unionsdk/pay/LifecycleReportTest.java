/*
 * Checks the hooks the application installs at start. UnionManager logs a check at once on
 * activity resume and 200 ms after stop or destroy, and it runs delayedCheck only while an
 * activity is resumed in mode 0. Configuration changes are forwarded only when the service package
 * is installed, and ExitHookTask logs an exit check. The assertions read the UnionManager and
 * CommandClient log tags, so each read clears them.
 */
package com.vivo.unionsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Looper;

import com.caldanor.caldanor_dc_channel.MainHunterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reports that the app's start wires up: activity states, configuration changes, JVM exit.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleReportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final UnionManager manager = UnionManager.getInstance();

    @Before
    public void plainState() {
        // Mode -1 keeps the mode-0 delayed check off unless a test sets it. Stopping delayedCheck
        // drops any run left by an earlier test on the shared singleton.
        manager.currentMode = -1;
        manager.delayedCheck.stop();
        ShadowLog.clear();
    }

    private static List<String> checks() {
        List<String> checks = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnionManager")) {
            // Only lines containing "check " count, so other UnionManager logs do not disturb the
            // comparisons.
            if (item.msg.contains("check ")) {
                checks.add(item.msg);
            }
        }
        // Clearing after each read makes the next call return only new checks.
        ShadowLog.clear();
        return checks;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void activityStatesAreChecked() {
        ActivityController<MainHunterActivity> activity = Robolectric.buildActivity(MainHunterActivity.class).setup();
        assertEquals(List.of("check [Activity Resume]"), checks());
        activity.pause().stop();
        // At 199 ms nothing has been logged yet, and the next millisecond releases the stop check,
        // so the delay is exactly 200 ms.
        idleFor(199);
        assertEquals(Collections.emptyList(), checks());
        idleFor(1);
        assertEquals(List.of("check [Activity Stop]"), checks());
        activity.destroy();
        // Destroy is delayed as well: nothing is logged until 200 ms have passed.
        assertEquals(Collections.emptyList(), checks());
        idleFor(200);
        assertEquals(List.of("check [Activity Destroy]"), checks());
    }

    @Test
    public void inModeZeroTheDelayedCheckRunsWhileResumed() {
        // The mode must be set before the activity resumes for the delayed check to start.
        manager.currentMode = 0;
        ActivityController<MainHunterActivity> activity = Robolectric.buildActivity(MainHunterActivity.class).setup();
        assertTrue(manager.delayedCheck.isRunning());
        activity.pause().stop();
        assertFalse(manager.delayedCheck.isRunning());
    }

    @Test
    public void configurationChangesReachTheService() {
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        // Without the service package the change is not sent.
        assertEquals(Collections.emptyList(), UnionManagerTest.sent());
        // Installing the service at version 1500 is enough for the change to be sent.
        UnionManagerTest.service(app, 1500);
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertEquals(List.of("com.ralriro.zjxyz: ConfigurationChangedCommand type=0 params={}"), UnionManagerTest.sent());
    }

    @Test
    public void jvmExitIsChecked() {
        // Runs the hook's body directly instead of at JVM exit; the expected line names the app's
        // package.
        new ExitHookTask(manager).run();
        assertEquals(List.of("exit check com.ralriro.zjxyz [JVM Exit] after 0 ms"), checks());
    }
}
