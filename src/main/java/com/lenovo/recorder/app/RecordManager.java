/*
 * Lazily created singleton whose lock guards the one Dolby controller, so switching sessions and
 * releasing cannot interleave. Switching always releases the old controller before DolbyController
 * is asked for one bound to the new audio session.
 */
package com.lenovo.recorder.app;

import android.content.Context;

import com.lenovo.recorder.dolby.DolbyController;
import com.lenovo.recorder.dolby.IDolbyController;

/**
 * Holds the device's Dolby controller while audio plays; a device without one gets none.
 */
public class RecordManager {
    private static RecordManager sInstance;

    private IDolbyController mDolbyController;

    private RecordManager() {
    }

    public static synchronized RecordManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecordManager();
        }
        return sInstance;
    }

    public synchronized void switchToDolbyMusicMode(Context context, int audioSessionId) {
        releaseDolbyController();
        // A null from getController leaves the field null, so no mode is set and a later release
        // does nothing.
        mDolbyController = DolbyController.getController(context, audioSessionId);
        if (mDolbyController != null) {
            mDolbyController.switchToMusicMode();
        }
    }

    public synchronized void releaseDolbyController() {
        if (mDolbyController != null) {
            mDolbyController.release();
            mDolbyController = null;
        }
    }
}
