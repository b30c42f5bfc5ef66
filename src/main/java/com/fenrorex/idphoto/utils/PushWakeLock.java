/*
 * Holds at most one process-wide wake lock in a static field; the lock turns the screen on and
 * keeps it bright. acquireCpuWakeLock returns early while a lock is held, so repeated acquires
 * need only one releaseCpuLock. Release clears the field, so the next acquire creates a fresh
 * lock.
 */
package com.fenrorex.idphoto.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PushWakeLock {
	
	private static String TAG = "PushWakeLock";
	private static PowerManager.WakeLock sCpuWakeLock; 

	public static void acquireCpuWakeLock(Context context) {
		CustomLog.e(TAG + " Acquiring cpu wake lock");
		CustomLog.e(TAG + " wake sCpuWakeLock = " + sCpuWakeLock);
		if (sCpuWakeLock != null) {
			return;
		}

		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		try {
			// Turns the screen on and keeps it bright while the lock is held.
			sCpuWakeLock = powerManager.newWakeLock((
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
							PowerManager.ACQUIRE_CAUSES_WAKEUP |
							PowerManager.ON_AFTER_RELEASE ), "hello");

			sCpuWakeLock.acquire();
		} catch (Exception e) {
			// Failures are recorded to Crashlytics and logcat instead of reaching the caller.
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e(TAG, e.toString());
		}

	}

	public static void releaseCpuLock() {
		CustomLog.e(TAG + " Releasing cpu wake lock");

		CustomLog.e(TAG + " relase sCpuWakeLock = " + sCpuWakeLock);
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
