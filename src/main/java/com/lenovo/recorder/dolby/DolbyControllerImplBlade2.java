/*
 * Blade2 controller that records whether the DS client is connected and whether DS is on.
 * switchToMusicMode applies the mode directly once connected and otherwise binds the client first,
 * while release unbinds it.
 */
package com.lenovo.recorder.dolby;

import android.content.Context;
import android.util.Log;

public class DolbyControllerImplBlade2 extends DolbyControllerBase {
    public static final String TAG = "DolbyControllerImplB2";
    private static final boolean DEBUG = true;

    /**
     * Starts false, so the first switchToMusicMode call takes the bind path rather than switching.
     */
    private boolean mDsClientConnected = false;
    private boolean mDsOn = false;
    private static final int PROFILE_VOICE = 3;

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Each state change is logged under TAG, which makes connection transitions traceable in
     * logcat.
     */
    private void setDsClientConnected(boolean dsClientConnected) {
        mDsClientConnected = dsClientConnected;
        log("setDsClientConnected: " + mDsClientConnected);
    }

    private boolean isDsClientConnected() {
        return mDsClientConnected;
    }

    private void setDsOn(boolean dsOn) {
        mDsOn = dsOn;
        log("setDsOn: " + mDsOn);
    }

    private boolean isDsOn() {
        return mDsOn;
    }

    public DolbyControllerImplBlade2(Context context, int audioSessionId) {
        super(context);
        // init runs only when a context was supplied, which matches the null guard in
        // DolbyController.getController.
        if (getBaseContext() != null) {
            init();
        }
    }

    @Override
    public void switchToMusicMode() {
        if (isDsClientConnected()) {
            switchToMusicModeInternal();
        } else {
            bindDsClient();
        }
    }

    @Override
    public void release() {
        unbindDsClient();
    }

    private void init() {
    }

    private void switchToMusicModeInternal() {
    }

    private void bindDsClient() {
    }

    private void unbindDsClient() {
    }

    private void restoreMode() {
    }
}
