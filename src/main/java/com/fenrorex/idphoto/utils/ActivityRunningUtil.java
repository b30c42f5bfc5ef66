/*
 * Returns true only when some running process whose name equals the app package name, ignoring
 * case, reports foreground importance; otherwise it returns false.
 */
package com.fenrorex.idphoto.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityRunningUtil {
    public static boolean isProcessRunning(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        boolean isProcessInForeground = false;

        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.processName.equalsIgnoreCase(context.getPackageName())
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isProcessInForeground = true;
            }
        }

        return isProcessInForeground;
    }
}
