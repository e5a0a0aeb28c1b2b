/*
 * Gives every IDolbyController operation an empty body and keeps the Context. Subclasses override
 * only the operations they support and read the context through getBaseContext.
 */
package com.lenovo.recorder.dolby;

import android.content.Context;

public class DolbyControllerBase implements IDolbyController {

    private Context mContext = null;

    /**
     * The context may be null, so subclasses check getBaseContext before doing any setup that
     * needs it.
     */
    public DolbyControllerBase(Context context) {
        mContext = context;
    }

    public Context getBaseContext() {
        return mContext;
    }

    @Override
    public void showDolbyPage() {
    }

    @Override
    public void switchToMusicMode() {
    }

    @Override
    public void setDolbyOn(boolean isDolbyOn) {
    }

    @Override
    public void release() {
    }
}
