/*
 * Static logger that writes to android.util.Log under the tag set by init, with the caller's tag
 * or class simple name put before the message as "Tag: msg". Until init is called the defaults
 * apply: debug output on, tag "LogUtil", and no caller positions. The debug switch is checked only
 * in log and stack, so the error overloads print regardless.
 */
package com.lenovo.common.util;

import android.util.Log;

/**
 * App-wide logging under one tag. log and stack print only in debug; errors always print.
 */
public class LogUtil {
    private static boolean sDebug = true;
    private static String sTag = "LogUtil";
    private static boolean sStack = false;

    /**
     * @param debug whether log and stack print
     * @param tag   the tag every line is written under; the caller's tag starts the message
     * @param stack whether stack lines also name the calling method and line
     */
    public static void init(boolean debug, String tag, boolean stack) {
        sDebug = debug;
        sTag = tag;
        sStack = stack;
    }

    public static void log(String msg) {
        if (sDebug) {
            Log.d(sTag, msg);
        }
    }

    public static void log(String tag, String msg) {
        // log("Rec", "start") writes "Rec: start" under the init tag.
        log(tag + ": " + msg);
    }

    public static void log(Class<?> cls, String msg) {
        log(cls.getSimpleName(), msg);
    }

    public static void error(String tag, String msg) {
        Log.e(sTag, tag + ": " + msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(sTag, tag + ": " + msg, tr);
    }

    public static void error(Class<?> cls, String msg) {
        error(cls.getSimpleName(), msg);
    }

    public static void error(Class<?> cls, String msg, Throwable tr) {
        error(cls.getSimpleName(), msg, tr);
    }

    /**
     * Traces a step; with stack on, the line ends with the caller, as in "(RecordModel.java:254)".
     */
    public static void stack(String tag, String msg) {
        if (sDebug) {
            if (sStack) {
                // the first frame after this class's own is the caller
                boolean inside = false;
                // Thread.getStackTrace lists its own frames first. They come before any LogUtil
                // frame and are skipped while inside is false. Calls through stack(Class, ...) add
                // a second LogUtil frame, which just keeps inside true.
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (LogUtil.class.getName().equals(e.getClassName())) {
                        inside = true;
                    } else if (inside) {
                        // Appends text like " at onClick(Main.java:42)". If no caller frame
                        // follows, the message stays as given.
                        msg += " at " + e.getMethodName() + "(" + e.getFileName() + ":"
                                + e.getLineNumber() + ")";
                        break;
                    }
                }
            }
            log(tag, msg);
        }
    }

    public static void stack(Class<?> cls, String msg) {
        stack(cls.getSimpleName(), msg);
    }
}
