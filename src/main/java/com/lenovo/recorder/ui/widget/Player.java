/*
 * Binds one recording's playback to a start-time label, an end-time label and a seek bar, turning
 * state changes from a shared IPlay player into view updates. The constructor registers this
 * object with the IPlay and sizes the seek bar in whole seconds. While playing, a SecondCalculator
 * ticks seconds back through onSecondChanged, and user drags go the other way through seekTo.
 * Durations and played time are milliseconds, seek bar progress is seconds, and labels are
 * formatted from milliseconds. Call destroy when done so this listener is removed from the IPlay.
 */
package com.lenovo.recorder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.SecondCalculator;
import com.lenovo.common.util.TimerUtil;
import com.lenovo.common.util.ToastUtil;
import com.lenovo.recorder.app.IPlay;
import com.lenovo.recorder.model.bean.Audio;

import java.io.File;

public class Player implements IPlay.OnPlayStateChangedListener, SeekBar.OnSeekBarChangeListener, SecondCalculator.SecondChangedListener {
    private final String TAG = Player.class.getSimpleName();

    private PlayerHolder mHolder;

    public IPlay mPlay;

    private SecondCalculator mSecondCalculator;
    /**
     * Last state reported by the IPlay or read in focusUpdate; starts idle.
     */
    private int mState = IPlay.STATE_IDEL;
    private Audio mAudio;
    private IPlay.OnPlayStateChangedListener mListener;
    private Context mContext;
    /**
     * Set by stopPlay so that a completion reported afterwards is not shown as a finished run;
     * cleared by startPlay or by that completion.
     */
    private boolean mUserCancel;

    public Player(Context context, PlayerHolder holder, IPlay play, Audio audio) {
        mContext = context;
        mHolder = holder;
        this.mPlay = play;
        mAudio = audio;
        // The calculator gets the length in whole seconds, so a 90500 ms recording gives 90.
        mSecondCalculator = new SecondCalculator((int) (audio.duration / 1000), this);
        mHolder.seekBar.setOnSeekBarChangeListener(this);
        mHolder.seekBar.setMax((int) (mAudio.duration / 1000));
        mPlay.addListener(this);
    }

    /**
     * After this no further state changes reach this Player or its listener.
     */
    public void destroy() {
        mPlay.removeListener(this);
    }

    /**
     * set playing status listener
     *
     * @param listener listener
     */
    public void setOnPlayStateChangedListener(IPlay.OnPlayStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * start playing from the beginning
     */
    public void startPlay() {
        // A fresh start is not a user cancel, so its natural completion gets the full-progress
        // display.
        mUserCancel = false;
        // Added again in case an error (14) removed it.
        mPlay.addListener(this);
        mPlay.startPlay(new IPlay.PlayParams(new File(mAudio.path), IPlay.PlayParams.MODE_SPEAKER));
        mHolder.startTimer.setText(getShowTimer(0));
        mHolder.endTimer.setText(getShowTimer((int) mAudio.duration));
    }

    /**
     * pause play,if you will resume play, you can call resumePlay method
     */
    public void pausePlay() {
        mPlay.pausePlay();
    }

    /**
     * stop play and reset the shown progress
     */
    public void stopPlay() {
        // Set before stopping so that a completion reported for this stop skips the 500 ms
        // full-progress display.
        mUserCancel = true;
        mPlay.stopPlay();
        mHolder.startTimer.setText(getShowTimer(0));
        mHolder.seekBar.setProgress(0);
        mSecondCalculator.reset();
    }

    public void resumePlay() {
        mPlay.resumePlay();
    }

    public int getState() {
        return mState;
    }

    /**
     * Resyncs the views with the shared player for the given audio. If the IPlay's current file
     * has this audio's path, state and progress come from the controller and the second counter
     * restarts from the played time; otherwise the views show idle at zero.
     */
    public void focusUpdate(Audio audio) {
        IPlay.PlayController playController = mPlay.getPlayController();
        if (playController != null && audio.path.equals(playController.getFile().getAbsolutePath())) {
            mState = playController.getState();
            int current = getPlayedTime();
            mSecondCalculator.reset();
            mSecondCalculator.start(current);
            mHolder.startTimer.setText(getShowTimer(current));
            // Controller time is milliseconds and progress is seconds, so 42300 ms shows as 42.
            mHolder.seekBar.setProgress(current / 1000);

        } else {
            mState = IPlay.STATE_IDEL;
            mSecondCalculator.reset();
            mHolder.startTimer.setText(getShowTimer(0));
            mHolder.seekBar.setProgress(0);
        }
        mHolder.endTimer.setText(getShowTimer((int) audio.duration));
    }

    /**
     * Keeps mState in step, drives the second counter and forwards each state to the external
     * listener, with a natural completion forwarded only after a delay.
     */
    @Override
    public void onPlayStateChanged(final int state, int attach) {
        LogUtil.stack(TAG, "onPlayStateChanged:" + state + "--" + attach);
        mState = state;
        // Cleared only by a natural completion, whose notice is sent from the delayed task
        // instead.
        boolean notify = true;
        switch (state) {
            case IPlay.STATE_PLAYING:
                // The counter resumes from the controller's played time, so resuming after a pause
                // continues where the audio is.
                mSecondCalculator.start(getPlayedTime());
                break;
            case IPlay.STATE_PASUE:
                mSecondCalculator.pause();
                break;
            case IPlay.STATE_COMPLETE:
                if (!mUserCancel) {
                    mHolder.startTimer.setText(getShowTimer((int) mAudio.duration));
                    mHolder.seekBar.setProgress(mHolder.seekBar.getMax());
                    mSecondCalculator.reset();
                    notify = false;
                    // keep the full progress visible briefly, then reset and notify the listener
                    TimerUtil.runDelay(new Runnable() {
                        @Override
                        public void run() {
                            mHolder.startTimer.setText(getShowTimer(0));
                            mHolder.seekBar.setProgress(0);
                            if (Player.this.mListener != null) {
                                Player.this.mListener.onPlayStateChanged(state, attach);
                            }
                        }
                    }, 500);
                } else {
                    // A completion after stopPlay consumes the flag and is forwarded at once;
                    // stopPlay has already reset the views.
                    mUserCancel = false;
                }
                break;
            case IPlay.STATE_ERROR:
                // The error code arrives in attach; an empty message shows no toast.
                String error = com.lenovo.recorder.app.Error.getMessage(mContext, attach);
                if (!TextUtils.isEmpty(error)) {
                    ToastUtil.show(mContext, error);
                }
                mHolder.startTimer.setText(getShowTimer(0));
                mHolder.seekBar.setProgress(0);
                mSecondCalculator.reset();
                // From here on this Player gets no more state changes until startPlay adds it
                // again; destroy still removes it.
                mPlay.removeListener(this);
                break;
        }
        if (notify && mListener != null) {
            mListener.onPlayStateChanged(state, attach);
        }
    }

    /**
     * Formats milliseconds as hours:minutes:seconds, dropping any remainder below a second; hours
     * are not wrapped. For 3725000 ms: 3725 s gives second 5, minute 62 % 60 = 2, hour 1, so
     * "01:02:05".
     */
    public static String getShowTimer(int ms) {
        int second = (ms / 1000) % 60;
        int minute = (ms / 1000 / 60) % 60;
        int hour = (ms / 1000) / 3600;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Called by the SecondCalculator with a count in seconds, which matches the seek bar units;
     * the label needs it back in milliseconds.
     */
    @Override
    public void onSecondChanged(int second) {
        mHolder.seekBar.setProgress(second);
        mHolder.startTimer.setText(getShowTimer(second * 1000));
    }

    /**
     * Lets the SecondCalculator read the real played time, in milliseconds, from the controller.
     */
    @Override
    public int getPassedTime() {
        return getPlayedTime();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This class's own setProgress calls also land here; the fromUser check keeps them from
        // seeking.
        if (fromUser) {
            // Progress is seconds, so 75 becomes 75000 ms and the label reads "00:01:15".
            long time = progress * 1000L;
            // If the player rejects the seek, the counter and label are left unchanged.
            if (mPlay.seekTo(time)) {
                mSecondCalculator.reset();
                mSecondCalculator.start((int) time);
                mHolder.startTimer.setText(getShowTimer((int) time));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Milliseconds already played according to the IPlay's controller, or 0 when it has none.
     */
    public int getPlayedTime() {
        IPlay.PlayController playController = mPlay.getPlayController();
        int current = 0;
        if (playController != null) {
            current = playController.getPlayedTime();
        }
        return current;
    }


    /**
     * seekBar is used by the Player constructor, so it must be set before then; the labels must be
     * set before any play or update call.
     */
    public static class PlayerHolder {
        public TextView startTimer;
        public TextView endTimer;
        public SeekBar seekBar;
    }
}
