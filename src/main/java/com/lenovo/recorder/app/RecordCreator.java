/*
 * Holds one static AudioBinding for IRecord, so every caller shares the same proxy. The tag
 * "RecordCreator" is sent with the start intent.
 */
package com.lenovo.recorder.app;

import android.content.Context;

/**
 * Gives the IRecord of the one AudioService; close() unbinds, destroy() lets the next getter bind anew.
 */
class RecordCreator {
    private static final AudioBinding<IRecord> BINDING = new AudioBinding<IRecord>(IRecord.class, "RecordCreator");

    static IRecord getRecord(Context context) {
        return BINDING.get(context);
    }

    static void close() {
        BINDING.close();
    }

    static void destroy() {
        BINDING.destroy();
    }
}
