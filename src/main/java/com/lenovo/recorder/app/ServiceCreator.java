package com.lenovo.recorder.app;

import android.content.Context;

/**
 * Gives the IService of the one AudioService; close() unbinds, destroy() lets the next getter bind anew.
 */
class ServiceCreator {
    private static AudioBinding<IService> sBinding;

    static synchronized IService getService(Context context) {
        if (sBinding == null) {
            sBinding = new AudioBinding<IService>(context, IService.class, "ServiceCreator");
        }
        return sBinding.get();
    }

    static synchronized void close() {
        if (sBinding != null) {
            sBinding.close();
        }
    }

    static synchronized void destroy() {
        sBinding = null;
    }
}
