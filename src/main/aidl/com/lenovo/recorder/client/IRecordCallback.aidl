package com.lenovo.recorder.client;

interface IRecordCallback {
    /**
     * state: 1 recording, 2 paused, 3 complete, 4 error (errorCode set), 5 saved, 6 abandoned.
     */
    void onRecordStateChanged(int state, int errorCode);
}
