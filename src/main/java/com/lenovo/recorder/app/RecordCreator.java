package com.lenovo.recorder.app;

import android.content.Context;

/**
 * Gives the IRecord of the one AudioService; close() unbinds, destroy() lets the next getter bind anew.
 */
class RecordCreator {
    private static AudioBinding<IRecord> sBinding;

    static synchronized IRecord getRecord(Context context) {
        if (sBinding == null) {
            sBinding = new AudioBinding<IRecord>(context, IRecord.class, "RecordCreator");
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
