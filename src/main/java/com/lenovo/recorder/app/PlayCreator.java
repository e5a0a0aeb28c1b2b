package com.lenovo.recorder.app;

import android.content.Context;

/**
 * Gives the IPlay of the one AudioService; close() unbinds, destroy() lets the next getter bind anew.
 */
class PlayCreator {
    private static AudioBinding<IPlay> sBinding;

    static synchronized IPlay getPlay(Context context) {
        if (sBinding == null) {
            sBinding = new AudioBinding<IPlay>(context, IPlay.class, "PlayCreator");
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
