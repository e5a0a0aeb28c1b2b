/*
 * Wraps one main-looper Handler created with the object, so every task it posts runs on the UI
 * thread in posting order.
 */
package com.lenovo.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the UI thread.
 */
public class UiTaskExcutor {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the task to the main looper: it runs later, even when called on the UI thread.
     */
    public void execute(Runnable task) {
        mHandler.post(task);
    }
}
