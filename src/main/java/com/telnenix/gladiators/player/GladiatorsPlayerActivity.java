/*
 * Runs the Unity player activity with hang reporting. An ANR watchdog started at creation sends
 * each detected hang to Crashlytics, and each start, resume, pause and stop writes a Crashlytics
 * log line before the base handler runs.
 */
package com.telnenix.gladiators.player;

import android.os.Bundle;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayerActivity;

public class GladiatorsPlayerActivity extends UnityPlayerActivity
{
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Started before super.onCreate so that a hang during Unity player setup is already
		// watched.
		enableANRWatchDog(true);

		super.onCreate(savedInstanceState);
	}

	private void enableANRWatchDog(boolean enable) {
		ANRWatchDog anrWatchDog = new ANRWatchDog();
		if (enable) {
			// When enabled, each detected hang is recorded as a non-fatal Crashlytics exception
			// that carries the stacks of all threads, including threads that have no stack trace.
			anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
				@Override
				public void onAppNotResponding(ANRError error) {
					FirebaseCrashlytics.getInstance().recordException(error);
				}
			}).setReportAllThreads();
			anrWatchDog.setLogThreadsWithoutStackTrace(true);
		} else {
			anrWatchDog.setReportMainThreadOnly();
		}
		anrWatchDog.start();
	}

	@Override protected void onStart() {
		crashlyticsLog("Activity.onStart");
		super.onStart();
	}

	@Override protected void onResume() {
		crashlyticsLog("Activity.onResume");
		super.onResume();
	}

	@Override protected void onPause() {
		crashlyticsLog("Activity.onPause");
		super.onPause();
	}

	@Override protected void onStop() {
		crashlyticsLog("Activity.onStop");
		super.onStop();
	}

	private void crashlyticsLog(String message) {
		FirebaseCrashlytics.getInstance().log(message);
	}

    @Override protected String updateUnityCommandLineArguments (String line)
    {
		// Passes the command line through unchanged.
		return line;
    }
}
