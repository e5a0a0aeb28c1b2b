/*
 * Lets callers register and unregister observers that receive audio-directory events as an int
 * code plus a record string.
 */
package com.lenovo.recorder.app;

public interface IService {
    void startWatchingAudioDir(AudioDirObserver o);

    void stopWatchingAudioDir(AudioDirObserver o);

    interface AudioDirObserver {

        void onEvent(int event, String record);
    }
}
