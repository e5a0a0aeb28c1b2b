/*
 * Contract for recording: start, pause, resume and stop, plus a notification toggle and a flag for
 * a phone call coming in. Listeners receive STATE_ codes, and STATE_ERROR may carry an Error code.
 * RecordController exposes the current recording's duration, file, scene, config and media
 * database Uri, and lets a caller save the recording or set an error on it.
 */
package com.lenovo.recorder.app;

import android.net.Uri;

import com.lenovo.recorder.model.bean.RecordConfig;

import java.io.File;

public interface IRecord {
    /**
     * Recording states use 0 to 6; playback states in IPlay use 10 to 14.
     */
    int STATE_IDEL = 0;
    int STATE_RECORDING = 1;
    int STATE_PAUSE = 2;
    int STATE_COMPLETE = 3;
    int STATE_ERROR = 4;
    int STATE_SAVED = 5;
    int STATE_ABAND = 6;

    boolean startRecord(RecordParams params);

    boolean pauseRecord();

    boolean resumeRecord();

    boolean stopRecord();

    boolean getIsTelPhoneEnterFlag();

    void setIsTelPhoneEnterFlag(boolean isEnterFlag);

    boolean showNotification();

    boolean cancelNotification();

    void addListener(OnRecordStateChangedListener l);

    void removeListener(OnRecordStateChangedListener l);

    RecordController getRecordController();

    void setActivePauseByUser(boolean pause);

    enum RecordScene {
        SELF,
        CALL,
        OTHERS
    }

    /**
     * Public fields with no constructor, so quality and duration default to 0 until set.
     */
    class RecordParams {
        public int quality;
        public long duration;

        @Override
        public String toString() {
            return "Params(" + quality + "," + duration + ")";
        }
    }

    interface OnRecordStateChangedListener {
        /**
         * state is the new STATE_ constant of this interface; attach is a code that goes with it,
         * such as an Error code with STATE_ERROR, or 0.
         */
        void onRecordStateChanged(int state, int attach);
    }

    /**
     * Unlike PlayController, this view can change things: saveRecord returns a Uri and setError
     * takes an Error code.
     */
    interface RecordController {
        int getDuration();

        int getState();

        File getFile();

        Uri saveRecord();

        RecordScene getScene();

        RecordConfig getConfig();

        void setError(int error);

        Uri getMediaDbUri();//当前录音的mediaDbUri
    }
}
