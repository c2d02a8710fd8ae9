/*
 * Checks how ChannelInfoManager gets a channel id. On application create it reads the comment of
 * the APK zip, saves it in SdkPreferences and logs a SendChannelInfoCommand through CommandClient.
 * Requesters are answered on the main thread once a read status is known, or straight from a saved
 * verified id. The reading runs on threads whose names start with ChannelInfo, so each step waits
 * for them and drains the main looper before asserting. The manager is a process-wide singleton,
 * so its fields are reset before every test.
 */
package com.vivo.unionsdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.open.ChannelInfoCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The channel id, read from the APK at the app's start and handed to requesters once verified.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ChannelInfoManager manager = ChannelInfoManager.getInstance();
    private final List<String> results = new ArrayList<>();
    private final ChannelInfoCallback callback = new ChannelInfoCallback() {
        @Override
        public void onReadResult(String channelInfo) {
            // The thread rule is checked inside the callback itself, since only there is the
            // delivering thread known.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            results.add(channelInfo);
        }
    };

    /**
     * The manager is a singleton that outlives each test's app: once this test's app has read its
     * APK, the manager is put back to the state of a new process.
     */
    @Before
    public void newProcess() throws Exception {
        // Waiting first keeps a read still running for the previous test's app from writing into
        // the fields just reset.
        awaitWorkers();
        ReflectionHelpers.setField(manager, "channelReady", new AtomicBoolean(false));
        manager.channelInfo = null;
        manager.channelStatus = 0;
        // Callbacks left by an earlier test would otherwise be answered again.
        manager.callbacks.clear();
        ShadowLog.clear();
    }

    /**
     * The scan repeats after any join because the thread set is a snapshot and a new worker may
     * have started meanwhile; each join waits at most five seconds. Idling the main looper
     * afterwards runs the callbacks the workers posted.
     */
    private static void awaitWorkers() throws InterruptedException {
        boolean found;
        do {
            found = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("ChannelInfo") && thread.isAlive()) {
                    thread.join(5000);
                    found = true;
                }
            }
        } while (found);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File apk(String comment) throws Exception {
        File file = folder.newFile();
        // The zip holds one empty classes.dex plus the comment under test; setComment(null) writes
        // no comment.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
            zip.setComment(comment);
        }
        return file;
    }

    private void startApp(File apk) throws Exception {
        // sourceDir must point at the zip before onCreate, which starts the read of the installed
        // APK.
        app.getApplicationInfo().sourceDir = apk.getPath();
        app.onCreate();
        awaitWorkers();
    }

    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void startReadsTheApkAndHandsOnTheVerifiedId() throws Exception {
        startApp(apk("vivo_ch_7"));
        assertEquals("vivo_ch_7", SdkPreferences.getInstance(app).getChannelInfo());
        // The id is both saved and sent once at start, before anyone asks for it.
        assertTrue(logs("CommandClient").contains("SendChannelInfoCommand type=0 params={channelInfo=vivo_ch_7}"));

        manager.requestChannelInfo(callback);
        // The answer to a request waits for work on a ChannelInfo thread, hence awaitWorkers
        // rather than a plain idle.
        awaitWorkers();
        assertEquals(Collections.singletonList("vivo_ch_7"), results);
        // Status 1 is stored for later starts, and answered callbacks are removed so each is
        // called once.
        assertEquals(1, SdkPreferences.getInstance(app).getChannelStatus());
        assertTrue(manager.callbacks.isEmpty());
    }

    @Test
    public void laterStartAnswersFromTheSavedVerifiedId() throws Exception {
        SdkPreferences.getInstance(app).saveChannelInfo("vivo_ch_7");
        SdkPreferences.getInstance(app).saveChannelStatus(1);
        // A file that does not exist makes the APK read impossible, so the id can only come from
        // the saved values.
        startApp(new File(folder.getRoot(), "unreadable.apk"));
        assertEquals("vivo_ch_7", manager.getChannelInfo());

        manager.requestChannelInfo(callback);
        // Only the main looper is drained: a saved verified id needs no worker to answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("vivo_ch_7"), results);
    }

    @Test
    public void apkWithoutCommentGivesNull() throws Exception {
        startApp(apk(null));
        manager.requestChannelInfo(callback);
        awaitWorkers();
        // A zip without a comment yields a null id, which is still delivered; nothing is sent
        // through CommandClient.
        assertEquals(Collections.singletonList((String) null), results);
        assertEquals("", logs("CommandClient"));
    }

    @Test
    public void readStatusRules() {
        ChannelReadHandler handler = new ChannelReadHandler(manager);
        SdkPreferences prefs = SdkPreferences.getInstance(app);
        // read status, then channelStatus and the saved status after it
        int[][] cases = {{0, 2, 0}, {7, 0, 0}, {1, 1, 1}};
        for (int[] c : cases) {
            // The callback is queued again each round because it is removed once answered, which
            // gives three results.
            manager.callbacks.add(callback);
            handler.onChannelRead(c[0], "ch");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], manager.channelStatus);
            assertEquals(c[2], prefs.getChannelStatus());
        }
        assertEquals(Arrays.asList("ch", "ch", "ch"), results);
        assertEquals("event 9019 value 7\n", logs("EventReporter"));
    }
}
