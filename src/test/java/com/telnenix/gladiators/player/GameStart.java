package com.telnenix.gladiators.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start under Robolectric, its host here (the README's start command): the game's
 * activity is created, started, resumed, paused and stopped, and all it logs is printed.
 * Not a test (surefire's default pattern leaves it out); run it with -Dtest=GameStart.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        System.out.println("== GladiatorsPlayerActivity: create, start, resume");
        org.robolectric.android.controller.ActivityController<GladiatorsPlayerActivity> game =
                Robolectric.buildActivity(GladiatorsPlayerActivity.class).setup();
        System.out.println("== pause, stop");
        game.pause().stop();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("|ANR-WatchDog|")) System.out.println("== ANR watchdog running: " + thread.isAlive());
        }
    }
}
