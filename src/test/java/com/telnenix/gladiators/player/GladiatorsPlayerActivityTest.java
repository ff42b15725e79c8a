package com.telnenix.gladiators.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GladiatorsPlayerActivityTest {

    /** What the Crashlytics stand-in was given: breadcrumbs, or (nonFatal) recorded exceptions. */
    private static List<String> crashlytics(boolean nonFatal) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            if (item.msg.startsWith("non-fatal: ") == nonFatal) messages.add(item.msg);
        }
        return messages;
    }

    private static boolean watchdogRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("|ANR-WatchDog|") && thread.isAlive()) return true;
        }
        return false;
    }

    @Test
    public void lifecycleLeavesBreadcrumbsAndAHangIsRecorded() throws Exception {
        Robolectric.buildActivity(GladiatorsPlayerActivity.class).setup().pause().stop();

        assertEquals(List.of("Activity.onStart", "Activity.onResume", "Activity.onPause", "Activity.onStop"), crashlytics(false));
        assertTrue(watchdogRunning());

        // The main looper is not run while the test thread sleeps: the watchdog's tick stays
        // unanswered past its 5 s timeout, which is what a hang looks like to it.
        for (int i = 0; i < 100 && crashlytics(true).isEmpty(); i++) Thread.sleep(100);
        assertTrue(crashlytics(true).toString(), crashlytics(true).get(0).startsWith("non-fatal: com.github.anrwatchdog.ANRError"));
    }
}
