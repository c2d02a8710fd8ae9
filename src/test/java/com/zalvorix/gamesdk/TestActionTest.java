/*
 * Checks that TestAction replays queued touches in order and holds a touch that has a check path
 * until the game confirms it with CheckSuccess. Init runs on a separate thread, the main looper is
 * idled so the dot view gets added, and the dot's posX and posY are read by reflection to see
 * which touch was last injected. Progress is also followed through the messages that
 * UnityPlayer.UnitySendMessage logs under the tag "Unity".
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.caldanor.caldanor_dc_channel.MainHunterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Touch replay. Robolectric takes the injected events without handing them to a window, so the
 * replay is followed by the red dot, which moves to each touch as it is injected.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActionTest {

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms between tries (about five
     * seconds in all), then fails unless done holds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(true, done.call());
    }

    @Test
    public void touchesReplayInOrderEachAfterItsCheck() throws Exception {
        final Activity activity = Robolectric.buildActivity(MainHunterActivity.class).setup().get();
        final TestAction replay = TestAction.GetInstance();
        // Unity calls Init on its own thread; the view is made on the UI thread a while later
        Thread unity = new Thread(() -> replay.Init(activity));
        unity.start();
        unity.join();
        // join only waits for Init to return; the 300 ms sleep gives time for the view to be
        // posted before the looper is idled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The dot is expected as the first child of the activity's content frame.
        final TestAction.PosView dot = (TestAction.PosView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // The last two arguments are the touch position, as the dot's posX and posY show below;
        // the first touch has an empty check path, the second Canvas/Start.
        replay.AddTestOption(MotionEvent.ACTION_DOWN, "", 0, 0, 100, 200);
        replay.AddTestOption(MotionEvent.ACTION_UP, "Canvas/Start", 20, 0, 300, 400);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("Unity").size() >= 2;
            }
        });
        // the first touch is in; the second waits for Unity to confirm its check path
        assertEquals("[TestAction] CheckAction Canvas/Start+2", ShadowLog.getLogsForTag("Unity").get(0).msg);
        // The dot is still at the first touch, 100 by 200, so the second touch has not been
        // injected yet.
        assertEquals(100f, (float) ReflectionHelpers.getField(dot, "posX"), 0f);
        assertEquals(200f, (float) ReflectionHelpers.getField(dot, "posY"), 0f);

        // The 2 passed here matches the +2 at the end of the logged CheckAction message; after it
        // the test waits for posX to reach 300.
        replay.CheckSuccess(2);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (float) ReflectionHelpers.getField(dot, "posX") == 300f;
            }
        });
        assertEquals(400f, (float) ReflectionHelpers.getField(dot, "posY"), 0f);
    }
}
