/*
 * Drives Notify through Robolectric. Init takes entries separated by ';', each made of key:value
 * fields joined by '+', stores each entry's fields under the preferences file "DailyNotify" plus
 * its id, and schedules one alarm per entry whose request code is 10000 plus the id. An Intent
 * carrying only the id extra, delivered to Notify, then posts a notification with that id when the
 * stored entry passes its filters. The tests cover storage and alarm times, Clear and ClearAll,
 * the parse rules, and the filters on content, day, endTime and section checked at receive time.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.caldanor.caldanor_dc_channel.MainHunterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/**
 * Daily notifications. Times are put around the real clock: "0-0-0" has always passed today and
 * "23-59-59" has not yet come.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow over the app's AlarmManager, so the tests can read back the alarms that Notify
     * schedules and cancels.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Calendar counts Sunday as 1, so this gives 0 for Sunday through 6 for Saturday; on a
     * Wednesday (4) it is 3, the form the stored day values use.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

    private Activity activity() {
        // setup takes the activity through creation and resume, since Init needs a live Activity.
        return Robolectric.buildActivity(MainHunterActivity.class).setup().get();
    }

    @Test
    public void initSchedulesEachEntryAndTheAlarmShowsThoseThatPass() throws Exception {
        // Two entries for today: id 3 at 0-0-0 and id 4 at 23-59-59.
        Notify.Init(activity(), "id:3+day:" + today + "+time:0-0-0+title:Boss+content:The boss is back;"
                + "id:4+day:" + today + "+time:23-59-59+title:Later+content:Not yet");
        // Each entry is expected in its own preferences file, with every field kept as the string
        // that was given.
        SharedPreferences three = app.getSharedPreferences("DailyNotify3", Context.MODE_PRIVATE);
        assertEquals("The boss is back", three.getString("content", null));
        assertEquals("0-0-0", three.getString("time", null));
        assertEquals("Later", app.getSharedPreferences("DailyNotify4", Context.MODE_PRIVATE).getString("title", null));

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // One alarm per entry, both still scheduled after Init.
        assertEquals(2, scheduled.size());
        // Next midnight: today at 00:00:00.000 plus one day; the milliseconds are zeroed because
        // trigger times are compared to the millisecond.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        // 0-0-0 has passed today, so its first alarm is tomorrow; 23-59-59 is still today
        assertEquals(midnight.getTimeInMillis(), alarmFor(3).getTriggerAtMs());
        // 23-59-59 today falls 1000 ms before that midnight.
        assertEquals(midnight.getTimeInMillis() - 1000, alarmFor(4).getTriggerAtMs());
        // each window ends at midnight, not a day later past the next day's start time
        assertEquals(1000, alarmFor(4).getWindowLengthMs());
        // Android keeps a copy of each alarm's Intent; Robolectric keeps the one Intent that Init
        // reuses, so each alarm's broadcast is rebuilt from its request code, 10000 + id.
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Strips the offset to get the entry id back; request code 10004 gives 4.
            int id = shadowOf(alarm.operation).getRequestCode() - 10000;
            // Only the id travels with the broadcast, so the title and content checked below must
            // come from what Init stored.
            app.sendBroadcast(new Intent(app, Notify.class).putExtra("id", id));
        }
        // Delivers both queued broadcasts to Notify.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(3);
        assertNotNull(shown);
        assertEquals("Boss", shadowOf(shown).getContentTitle().toString());
        assertEquals("The boss is back", shadowOf(shown).getContentText().toString());
        // Entry 4, whose time has not yet come today, is delivered too but shows nothing.
        assertNull(shadowOf(notifications).getNotification(4));
    }

    /**
     * Finds the scheduled alarm whose PendingIntent has request code 10000 plus id, or null when
     * that entry has none; this works only while each id has its own request code.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == 10000 + id) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void clearCancelsTheGivenIdsAndClearAllTheRest() {
        // Three entries with no day field, all at 20-0-0, give three alarms.
        Notify.Init(activity(), "id:3+time:20-0-0+content:A;id:4+time:20-0-0+content:B;id:5+time:20-0-0+content:C");
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Ids to cancel are joined by '+'; cancelling 3 and 5 leaves only the alarm for 4.
        Notify.Clear(app, "3+5");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotNull(alarmFor(4));
        // ClearAll takes no ids and still removes the alarm for 4, which the test never passes to
        // it.
        Notify.ClearAll(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void initParseRules() {
        Activity activity = activity();
        // One entry with every field, days joined by '-', a section of two numbers, and a color
        // key that no assertion reads.
        Notify.Init(activity, "id:5+day:1-2+time:8-30-0+title:T+content:C+endTime:23-0-0+section:100-200+color:red");
        // Day, time, endTime and section are kept as given, '-' separators included.
        SharedPreferences five = app.getSharedPreferences("DailyNotify5", Context.MODE_PRIVATE);
        assertEquals("1-2", five.getString("day", null));
        assertEquals("8-30-0", five.getString("time", null));
        assertEquals("23-0-0", five.getString("endTime", null));
        assertEquals("100-200", five.getString("section", null));

        // a second Init clears the earlier alarms; an endTime or section of one character keeps
        // the stored one, and a missing day is "-1"; a bad entry stops those after it
        Notify.Init(activity, "id:5+time:9-0-0+content:D+endTime:x+section:y;id:6+time:bad;id:7+time:9-0-0+content:E");
        // Entry 5 came back without a day, so its stored day is overwritten with "-1".
        assertEquals("-1", five.getString("day", null));
        assertEquals("D", five.getString("content", null));
        assertEquals("23-0-0", five.getString("endTime", null));
        assertEquals("100-200", five.getString("section", null));
        // Entry 6's time "bad" is the bad entry here, so entry 7, after it, gets no preferences at
        // all.
        assertTrue(app.getSharedPreferences("DailyNotify7", Context.MODE_PRIVATE).getAll().isEmpty());
        // Of the second Init's three entries only 5 is scheduled, and nothing is left from the
        // first Init, so the count is 1.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotNull(alarmFor(5));
    }

    /**
     * Stores an entry as Init does, delivers its alarm and tells whether it was shown.
     */
    private boolean shows(int id, String day, String endTime, String section, String content) {
        // Writes the fields straight into the entry's preferences file so the receive filters can
        // be tried without Init's parsing; time 0-0-0 has always passed today.
        app.getSharedPreferences("DailyNotify" + id, Context.MODE_PRIVATE).edit()
                .putString("day", day).putString("time", "0-0-0").putString("title", "T")
                .putString("content", content).putString("endTime", endTime).putString("section", section)
                .commit();
        // Calls onReceive directly on a new Notify rather than sending a broadcast.
        new Notify().onReceive(app, new Intent(app, Notify.class).putExtra("id", id));
        // Each case uses its own id, so a notification left by an earlier case can't answer for a
        // later one.
        return shadowOf(notifications).getNotification(id) != null;
    }

    @Test
    public void receiveFiltersOnContentDayEndTimeAndSection() {
        // A day that is not today; today 6 (Saturday) gives (6 + 1) % 7 = 0.
        String other = String.valueOf((today + 1) % 7);
        // The current time in milliseconds, used below as a section end that has already passed.
        String now = String.valueOf(System.currentTimeMillis());
        // Shown: today is among the days "6-" plus today, 23-59-59 has not yet come, and now lies
        // between 0 and Long.MAX_VALUE.
        assertTrue(shows(10, "6-" + today, "23-59-59", "0-" + Long.MAX_VALUE, "C"));
        // Empty content is not shown, even on today.
        assertFalse(shows(11, String.valueOf(today), "", "", ""));
        // Only another day is listed.
        assertFalse(shows(12, other, "", "", "C"));
        // "-1", the day stored for an entry without one, is never shown.
        assertFalse(shows(13, "-1", "", "", "C"));
        // An endTime of 0-0-0 has always passed today.
        assertFalse(shows(14, String.valueOf(today), "0-0-0", "", "C"));
        // The section ended at now, already past by the time onReceive runs.
        assertFalse(shows(15, String.valueOf(today), "", "0-" + now, "C"));
        // The section starts at Long.MAX_VALUE - 1, which has not come.
        assertFalse(shows(16, String.valueOf(today), "", (Long.MAX_VALUE - 1) + "-" + Long.MAX_VALUE, "C"));
    }
}
