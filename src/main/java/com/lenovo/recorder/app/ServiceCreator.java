/*
 * Holds one static AudioBinding for IService, so every caller shares the same proxy. The tag
 * "ServiceCreator" is sent with the start intent.
 */
package com.lenovo.recorder.app;

import android.content.Context;

/**
 * Gives the IService of the one AudioService; close() unbinds, destroy() lets the next getter bind anew.
 */
class ServiceCreator {
    private static final AudioBinding<IService> BINDING = new AudioBinding<IService>(IService.class, "ServiceCreator");

    static IService getService(Context context) {
        return BINDING.get(context);
    }

    static void close() {
        BINDING.close();
    }

    static void destroy() {
        BINDING.destroy();
    }
}
