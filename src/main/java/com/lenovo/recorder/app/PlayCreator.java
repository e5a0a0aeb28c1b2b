/*
 * Holds one static AudioBinding for IPlay, so every caller shares the same proxy. The tag
 * "PlayCreator" is sent with the start intent.
 */
package com.lenovo.recorder.app;

import android.content.Context;

/**
 * Gives the IPlay of the one AudioService; close() unbinds, destroy() lets the next getter bind anew.
 */
class PlayCreator {
    private static final AudioBinding<IPlay> BINDING = new AudioBinding<IPlay>(IPlay.class, "PlayCreator");

    static IPlay getPlay(Context context) {
        return BINDING.get(context);
    }

    static void close() {
        BINDING.close();
    }

    static void destroy() {
        BINDING.destroy();
    }
}
