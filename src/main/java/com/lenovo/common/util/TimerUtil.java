/*
 * Creates a main-looper Handler on each call, so a task can be scheduled from any thread, but it
 * cannot be removed afterwards because that Handler is not kept.
 */
package com.lenovo.common.util;

import android.os.Handler;
import android.os.Looper;

public class TimerUtil {
    /**
     * Runs the task on the UI thread after delay milliseconds.
     */
    public static void runDelay(Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }
}
