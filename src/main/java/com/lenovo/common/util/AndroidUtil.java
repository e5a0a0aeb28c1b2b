/*
 * One helper that reads the display size from the given context's resources, so the result follows
 * that context's configuration.
 */
package com.lenovo.common.util;

import android.content.Context;

public class AndroidUtil {
    /**
     * The display's width in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
