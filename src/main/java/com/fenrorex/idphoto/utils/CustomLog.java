/*
 * Static logging helpers that write to android.util.Log under a shared tag, gated by two static
 * flags. Methods that take format arguments log the caller's location and then the formatted
 * message as two lines. Single-string methods wrap the caller's location and the message in one
 * banner. dd, the formatting i and ee log when either flag is set; the rest need isDebug. Creating
 * an instance sets isLogging and the tag for every later call in the process.
 */
package com.fenrorex.idphoto.utils;

import android.content.Context;
import android.util.Log;

/**
 * 控制输出日志.
 */
public class CustomLog {

    /**
     * Every method logs under this tag; the constructor overwrites it, so all later logs carry the
     * class name of the last context passed in.
     */
    static String TAG = "FENROREX";
    
    static boolean isDebug;
    
    static boolean isLogging;

    public static void dd(String msg) {
        if (isDebug || isLogging) {
            StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
            // Index 0 is this method's own frame, so index 1 is the code that called it.
            StackTraceElement stackTraceElement = stackTraceElements[1];
            Log.d(TAG, msg);
        }
    }

    /**
     * 设置TAG值
     */
    public CustomLog(boolean isLog, Context context) {
        isLogging = isLog;

        TAG = context.getClass().getName();
    }

    public static void i(String logformat, Object... args) {
        if (isDebug || isLogging) {
            StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
            StackTraceElement stackTraceElement = stackTraceElements[1];
            Log.i(TAG, "at " + stackTraceElement.toString());
            // Formatting happens only inside the gate, so it costs nothing when logging is off. A
            // format that does not match its args, such as "%d" given a String, throws here. For
            // i("size %d", 3) the two lines are "at Caller.method(File.java:N)" and "size 3".
            logformat = String.format(logformat, args);
            Log.i(TAG, logformat);
        }
    }
    
    public static void d(String logformat, Object... args) {
        if (isDebug) {
            StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
            StackTraceElement stackTraceElement = stackTraceElements[1];
            Log.d(TAG, "at " + stackTraceElement.toString());
            logformat = String.format(logformat, args);
            Log.d(TAG, logformat);
        }
    }

    public static void e(String logformat, Object... args) {
        if (isDebug) {
            StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
            StackTraceElement stackTraceElement = stackTraceElements[1];
            Log.e(TAG, "at " + stackTraceElement.toString());
            logformat = String.format(logformat, args);
            Log.e(TAG, logformat);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
            StackTraceElement stackTraceElement = stackTraceElements[1];
            
            Log.d(TAG, "============" + stackTraceElement.toString() + "=============\n" + msg +"\n=======================================");
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
            StackTraceElement stackTraceElement = stackTraceElements[1];

            Log.e(TAG, "============" + stackTraceElement.toString() + "=============\n" + msg +"\n=======================================");
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
            StackTraceElement stackTraceElement = stackTraceElements[1];
            Log.i(TAG, "============" + stackTraceElement.toString() + "=============\n" + msg +"\n=======================================");
        }
    }

    public static void ee(String msg) {
        if (isDebug || isLogging) {
            StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
            StackTraceElement stackTraceElement = stackTraceElements[1];

            // Logs at info priority, and unlike e it also runs when only isLogging is set.
            Log.i(TAG, "============" + stackTraceElement.toString() + "=============\n" + msg + "\n=======================================");
        }
    }
}
