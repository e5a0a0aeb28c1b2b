/*
 * Contract for audio playback: start, pause, resume, stop, seek and output-mode changes, each
 * reporting success as a boolean. Listeners receive STATE_ codes whenever the player moves between
 * states. PlayController gives read-only access to the current file, state and played time.
 */
package com.lenovo.recorder.app;

import java.io.File;

public interface IPlay {
    /**
     * Playback states use 10 to 14, so they never clash with IRecord's 0 to 6 when both kinds are
     * handled together.
     */
    int STATE_COMPLETE = 13;
    int STATE_ERROR = 14;
    int STATE_IDEL = 10;
    int STATE_PASUE = 12;
    int STATE_PLAYING = 11;

    boolean startPlay(PlayParams params);

    boolean pausePlay();

    boolean resumePlay();

    boolean stopPlay();

    boolean seekTo(long posInMillSecond);

    boolean changeMode(int mode);

    void addListener(OnPlayStateChangedListener l);

    void removeListener(OnPlayStateChangedListener l);

    PlayController getPlayController();

    class PlayParams {
        public static final int MODE_SPEAKER = 0;
        public static final int MODE_EARPHONE = 1;

        public File file;
        public int mode;

        /**
         * Defaults to MODE_SPEAKER.
         */
        public PlayParams(File file) {
            this(file, MODE_SPEAKER);
        }

        public PlayParams(File file, int mode) {
            this.file = file;
            this.mode = mode;
        }

        @Override
        public String toString() {
            // Dereferences file, so a PlayParams with a null file throws NullPointerException
            // here.
            return file.getAbsolutePath() + "--" + this.mode;
        }
    }

    interface OnPlayStateChangedListener {
        /**
         * state is the new STATE_ constant of this interface; attach is a code that goes with it, or 0.
         */
        void onPlayStateChanged(int state, int attach);
    }

    interface PlayController {
        File getFile();

        int getState();

        int getPlayedTime();
    }
}
