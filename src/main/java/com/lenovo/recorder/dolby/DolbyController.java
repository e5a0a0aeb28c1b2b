/*
 * Chooses the Dolby controller for this device. It returns null when the context is null or when
 * LenovoSystemUtil.isBlade2 is false, so callers must check for null before use.
 */
package com.lenovo.recorder.dolby;

import android.content.Context;

import com.lenovo.common.util.LenovoSystemUtil;

public class DolbyController {
    public static final String TAG = "DolbyController";

    public static IDolbyController getController(Context context, int audioSessionId) {
        IDolbyController controller = null;
        if (context == null) {
            return controller;
        }
        if (LenovoSystemUtil.isBlade2()) {
            controller = new DolbyControllerImplBlade2(context, audioSessionId);
        }

        return controller;

    }
}
