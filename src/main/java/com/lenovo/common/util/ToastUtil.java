/*
 * Thin wrappers over Toast.makeText that show the toast at once. The int overloads take a string
 * resource id, not a number to print.
 */
package com.lenovo.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short and long toasts from a text or a string resource.
 */
public class ToastUtil {
    public static void show(Context context, String msg) {
        // Toast needs a thread with a Looper, usually the UI thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int msgRes) {
        Toast.makeText(context, msgRes, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int msgRes) {
        Toast.makeText(context, msgRes, Toast.LENGTH_LONG).show();
    }

    /**
     * A short toast in the middle of the screen, so it is not hidden by the soft keyboard.
     */
    public static void showCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero offsets places the toast at the screen's middle instead of its
        // default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
