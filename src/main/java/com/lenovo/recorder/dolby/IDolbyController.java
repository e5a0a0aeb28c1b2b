/*
 * Operations that DolbyController.getController's return value exposes, which may be null.
 */
package com.lenovo.recorder.dolby;

public interface IDolbyController {

    void showDolbyPage();
    void switchToMusicMode();
    void setDolbyOn(boolean isDolbyOn);
    void release();

}
