package com.lenovo.recorder.client;

import com.lenovo.recorder.client.IRecordCallback;
import com.lenovo.recorder.client.RecordConfig;

interface IRecorder {
    /**
     * scene 1 records a call; any other scene records for the calling app.
     */
    void startRecord(int scene, in RecordConfig config, IRecordCallback callback);

    void stopRecord();

    void resumeRecord();

    void pauseRecord();

    void abandRecord();
}
