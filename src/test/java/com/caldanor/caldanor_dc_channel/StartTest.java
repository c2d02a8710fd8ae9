/*
 * Checks that the launcher entry is SplashActivity under MyApplication. After exactly
 * SPLASH_MILLIS of main-looper time, the splash must start MainHunterActivity in a cleared new
 * task and finish.
 */
package com.caldanor.caldanor_dc_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jbgmvivo.GameSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashRunsOutIntoMainHunterActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Nothing may start before the clock moves, so the hand-off is proven to be delayed rather
        // than done in onCreate.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Idling exactly the splash length also proves the delay is no longer than SPLASH_MILLIS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameSplashActivity.SPLASH_MILLIS));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainHunterActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared for equality, so any extra flag fails. CLEAR_TASK with NEW_TASK
        // leaves no splash behind in the task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(splash.isFinishing());
    }
}
