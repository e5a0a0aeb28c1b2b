/*
 * Drives a recording panel: a record/pause button, a play button, a stop-or-save button, a running
 * timer and a playback progress bar, on top of the shared IRecord service and a local Player. Each
 * click calls IRecord or the Player and then feeds the new state by hand into
 * mOnRecordStateChangedListener or mOnPlayStateChangedListener, the same listeners the service and
 * Player call. Both paths end in update(), which redraws the controls from mRecordState and
 * mPlayState together. parseIntent must run before anything reads mRecordDetail, so onCreate calls
 * it first. A record or get-content request from another app records at low quality with a
 * duration cap, and finishing hands the saved media URI back to that caller.
 */
package com.lenovo.recorder.ui.record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.common.util.CallUtil;
import com.lenovo.common.util.FileUtil;
import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.RemainingTimeCalculator;
import com.lenovo.common.util.ToastUtil;
import com.lenovo.common.util.UiTaskExcutor;
import com.lenovo.recorder.R;
import com.lenovo.recorder.SoundRecorder;
import com.lenovo.recorder.app.IPlay;
import com.lenovo.recorder.app.IRecord;
import com.lenovo.recorder.model.bean.Audio;
import com.lenovo.recorder.model.bean.RecordConfig;
import com.lenovo.recorder.ui.ActivitySegment;
import com.lenovo.recorder.ui.InjectView;
import com.lenovo.recorder.ui.widget.Player;

public class RecordActivitySegment extends
        ActivitySegment<RecordActivitySegment.Callback> {

    /**
     * Lets the host react when the saved list changes and when the panel should be pulled down or
     * up.
     */
    public static interface Callback {
        void onListChange();

        void onPulldown(boolean fromRecordActivitySegment);

        void onPullup();
    }

    /**
     * Created in onCreate before the first update(0), because every update handler uses it.
     */
    private RecordTimer mRecordTimer;
    /**
     * Mirrors the record service state. The state listener, saveRecord and handleBack write it,
     * and update() reads it when its posted task runs.
     */
    public int mRecordState = IRecord.STATE_IDEL;

    @InjectView(id = R.id.timerView)
    private TextView mTimeView;

    @InjectView(click = "onClickPlayRecord", id = R.id.playButton)
    private ImageButton mPlayButton;

    @InjectView(click = "onClickStopButton", id = R.id.saveButton)
    private ImageButton mStopButton;

    @InjectView(click = "onClickRecord", id = R.id.recordButton)
    private ImageButton mRecordButton;

    @InjectView(id = R.id.playStartTime)
    private TextView mPlayStartTimeView;

    @InjectView(id = R.id.playEndTime)
    private TextView mPlayEndTimeView;

    @InjectView(id = R.id.playProgressbar)
    private SeekBar mPlaySeekBar;

    @InjectView(id = R.id.playProgressLayout)
    private View mPlayLayout;

    @InjectView(id = R.id.recordLayout)
    public RelativeLayout mRecordLayout;

    @InjectView(id = R.id.timeLayout)
    public LinearLayout mTimeLayout;

    /**
     * Non-null only while a playback started here is live. The play-state listener destroys it and
     * sets it to null on complete or error.
     */
    private Player mPlayer;
    /**
     * Last playback state seen by the play listener. A repeat of the same state is ignored there.
     */
    private int mPlayState = IPlay.STATE_IDEL;
    private RecordDetail mRecordDetail;

    private RemainingTimeCalculator mRemainingTimeCalculator;

    /**
     * Set by the host. While false, record clicks ask the host to pull the panel up, and play,
     * stop and back do nothing.
     */
    private boolean mVisiable = false;

    /**
     * Holds the settings for the next take. params goes straight to startRecord, and fromOtherApp
     * decides between finishing the activity and staying open.
     */
    private class RecordDetail {
        IRecord.RecordParams params = new IRecord.RecordParams();
        boolean fromOtherApp;

        RecordDetail(int quality, long maxDuration, boolean fromOtherApp) {
            this.params.quality = quality;
            this.params.duration = maxDuration;
            this.fromOtherApp = fromOtherApp;
        }
    }

    private IRecord.OnRecordStateChangedListener mOnRecordStateChangedListener = new IRecord.OnRecordStateChangedListener() {
        @Override
        public void onRecordStateChanged(int state, int attach) {
            // The listener stores the new state first, so a COMPLETE is briefly visible before it
            // may be turned into SAVED.
            LogUtil.stack(TAG, "onRecordStateChanged:" + state + "--" + attach);
            Log.e("weather",
                    "weather--mRecordState: " + mRecordState + "--state: "
                            + state + "--attach: " + attach);
            mRecordState = state;
            switch (state) {
                case IRecord.STATE_COMPLETE: {
                    // Any COMPLETE whose attach code is not 103 is treated as saved. The code 103
                    // leaves the state at COMPLETE, and updateRecordCompleted then finishes the
                    // activity when the request came from another app.
                    if (attach != 103) {
                        mRecordState = IRecord.STATE_SAVED;
                        getCallback().onListChange();
                    } else {
                        getCallback().onListChange();
                    }

                    // Handles a null mRecordDetail, and no toast appears for another app's request
                    // because that app receives the result instead.
                    if (mRecordDetail == null || !mRecordDetail.fromOtherApp) {
                        ToastUtil.show(
                                getActivity(),
                                getString(R.string.record_saved_file_reminder));
                    }
                    break;
                }
            }
            // Passes attach on, so an error code reaches updateRecordError.
            update(attach);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any read of mRecordDetail; onFinish, startRecord and the click handlers
        // all use it without a null check.
        parseIntent(getIntent());

        // Picks up a take that is already running or paused in the shared service, so a recreated
        // panel shows the right controls.
        if (getRecord().getRecordController() != null) {
            mRecordState = getRecord().getRecordController().getState();
        }
        mRecordTimer = new RecordTimer(getApplicationContext(), mTimeView,
                getRecord());

        update(0);

        // Registered last, after the timer exists, because the listener ends in update(), which
        // uses the timer.
        getRecord().addListener(mOnRecordStateChangedListener);
    }

    @Override
    protected void onDestroy() {
        getRecord().removeListener(mOnRecordStateChangedListener);
        super.onDestroy();

    }

    @Override
    public void onFinish(int reason) {
        // Stops playback first so the player is released before the record service is stopped.
        if (mPlayer != null) {
            stopPlay();
        }
        // A finish for the multi-activity reason leaves the recording untouched. Any other reason
        // stops it.
        if (reason != SoundRecorder.FINISH_TAG_MULTI_ACTIVITY) {
            getRecord().stopRecord();
            if (mRecordDetail.fromOtherApp) {
                IRecord.RecordController controller = getRecord()
                        .getRecordController();
                if (controller != null) {
                    // Saves only when no media row exists yet, so a take already saved by the stop
                    // button is not saved twice. The URI is then read again to see whether the
                    // save worked.
                    if (controller.getMediaDbUri() == null) {
                        controller.saveRecord();
                    }
                    if (controller.getMediaDbUri() != null) {
                        Intent resultValue = new Intent();
                        resultValue.setData(controller.getMediaDbUri());
                        // The caller gets RESULT_OK with the media URI only when one exists.
                        // Otherwise no result is set here.
                        getActivity().setResult(getActivity().RESULT_OK,
                                resultValue);
                    }
                }
            }
        }
        super.onFinish(reason);
    }

    private void parseIntent(Intent intent) {
        String intentAct = intent.getAction();
        if (!TextUtils.isEmpty(intentAct)
                && (intentAct.equals(MediaStore.Audio.Media.RECORD_SOUND_ACTION) || intentAct
                        .equals(Intent.ACTION_GET_CONTENT))) {
            long maxFileInBytes = getIntent()
                    .getLongExtra(
                            android.provider.MediaStore.Audio.Media.EXTRA_MAX_BYTES,
                            0);

            // Turns the caller's byte limit into a millisecond cap using integer division. For
            // example, 600000 bytes gives 600000/6000 = 100, then 600000/1024 = 585, times 26 is
            // 15210, divided by 300 is 50. So 100 - 50 - 1 = 49, which becomes 49000 ms.
            long accurateDuration = (maxFileInBytes / 6000
                    - maxFileInBytes / 1024 * 26 / 300 - 1) * 1000;
            mRecordDetail = new RecordDetail(RecordConfig.QUALITY_LOW, accurateDuration, true);
        } else {
            // A duration of 0 is passed for normal use. Only the external request path sets a cap.
            mRecordDetail = new RecordDetail(RecordConfig.QUALITY_DEFAULT, 0, false);
        }
    }

    public boolean fromOtherModule() {
        return mRecordDetail.fromOtherApp;
    }

    public boolean showQualityMenuItem() {
        return false;
    }

    /**
     * Stays null until the host passes in its menu item, and enableChooseQuality does nothing
     * until then.
     */
    private MenuItem mQualityMenuItem;

    public void setQualityMenuItem(MenuItem qualityItem) {
        mQualityMenuItem = qualityItem;
    }

    private void enableChooseQuality(boolean enabled) {
        if (mQualityMenuItem != null) {
            mQualityMenuItem.setEnabled(enabled);
        }
    }

    public void setVisiable(boolean visiable) {
        mVisiable = visiable;
    }

    public void showMenuQualitySeletor() {
        AlertDialog.Builder menuSeletor = new AlertDialog.Builder(getActivity());
        menuSeletor.setTitle(R.string.label_quality);
        menuSeletor.setPositiveButton(R.string.dialog_button_cancel, null);
        // Preselects the current quality and writes the choice straight into params, so it applies
        // to the next startRecord.
        menuSeletor.setSingleChoiceItems(qualityMenu(),
                getQualityIndex(mRecordDetail.params.quality),
                qulityChoicerListener);
        menuSeletor.setCancelable(true);
        AlertDialog qualityDialog = menuSeletor.create();
        qualityDialog.show();
    }

    private DialogInterface.OnClickListener qulityChoicerListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            mRecordDetail.params.quality = getQuality(which);
        }
    };

    private String[] qualityMenu() {
        return new String[] { getString(R.string.high_quality),
                getString(R.string.medium_quality) };
    }

    /**
     * Maps HIGH to 0 and MIDDLE to 1, matching the two-entry qualityMenu. Any other quality maps
     * to 2.
     */
    private int getQualityIndex(int quality) {
        switch (quality) {
            case RecordConfig.QUALITY_HIGH:
                return 0;
            case RecordConfig.QUALITY_MIDDLE:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * The inverse of getQualityIndex for 0 and 1. Any other index maps to QUALITY_LOW.
     */
    private int getQuality(int index) {
        switch (index) {
            case 0:
                return RecordConfig.QUALITY_HIGH;
            case 1:
                return RecordConfig.QUALITY_MIDDLE;
            default:
                return RecordConfig.QUALITY_LOW;
        }
    }

    /**
     * Callers check mPlayer for null first. The IDEL notice is sent while mPlayer is still set,
     * because the play listener returns early when the player is null. stopPlay does not clear
     * mPlayer.
     */
    private void stopPlay() {
        mPlayer.stopPlay();
        mOnPlayStateChangedListener.onPlayStateChanged(IPlay.STATE_IDEL, 0);
        mPlayLayout.setVisibility(View.GONE);
        mStopButton.setImageResource(R.drawable.record_btn_save);
        mPlayButton.setImageResource(R.drawable.record_btn_play);
    }

    void onClickRecord() {
        LogUtil.stack(TAG, "onClickRecord");
        // A fresh calculator is made and reset on every click, so the free-space check reflects
        // storage at that moment. A full disk blocks both recording and the pull-up.
        mRemainingTimeCalculator = new RemainingTimeCalculator();
        mRemainingTimeCalculator.reset();
        if (!mRemainingTimeCalculator.diskSpaceAvailable()) {
            ToastUtil.show(getApplicationContext(),
                    com.lenovo.recorder.R.string.error_storage_is_full);
        } else if (mVisiable == false) {
            if (getCallback() != null) {
                getCallback().onPullup();
            }
        } else {
            startRecord();
        }
    }

    public void setActiveSaveRecorder() {
        saveRecord();
    }

    public void setActivePauseByUserFlag(boolean bflag) {
        setActivePauseByUser(bflag);
    }

    public boolean getActivePauseByUser() {
        return m_activePauseByUser;
    }

    private boolean m_activePauseByUser = false;

    /**
     * Handles the three roles of one button: pause a running take, resume a paused one, or start a
     * new one. Any live playback is stopped first.
     */
    public void startRecord() {
        if (mPlayer != null) {
            stopPlay();
        }

        Log.e("normal", "normal--mRecordState: " + mRecordState);
        // The in-call check comes after the recording check, so a running take can still be paused
        // during a call, but resuming or starting is refused.
        if (mRecordState == IRecord.STATE_RECORDING) {
            // Marks the pause as user-made both here and in the record service.
            m_activePauseByUser = true;
            setActivePauseByUser(true);
            getRecord().pauseRecord();
            mOnRecordStateChangedListener.onRecordStateChanged(
                    IRecord.STATE_PAUSE, 0);
        } else if (CallUtil.isIncall(getApplicationContext())) {
            showToast(R.string.error_busy_in_call);
        } else if (mRecordState == IRecord.STATE_PAUSE) {
            m_activePauseByUser = false;
            getRecord().resumeRecord();
            mOnRecordStateChangedListener.onRecordStateChanged(
                    IRecord.STATE_RECORDING, 0);
        } else {
            // For a new take the UI is switched to recording before the service starts. The
            // storage prompt then runs after the start, so it can read the new file's path.
            mOnRecordStateChangedListener.onRecordStateChanged(
                    IRecord.STATE_RECORDING, 0);
            getRecord().startRecord(mRecordDetail.params);
            promptExternalSDcard();
        }
    }

    private void promptExternalSDcard() {
        // When storage is shared over USB a toast is shown. Otherwise a toast appears only if the
        // new file's path lies on a removable card, and an empty path is passed when no file
        // exists yet.
        if (Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
            ToastUtil.show(getApplicationContext(),
                    getString(R.string.record_storage_external_usb));
        } else {
            String filePath = "";
            if (getRecord().getRecordController() != null
                    && getRecord().getRecordController().getFile() != null) {
                filePath = getRecord().getRecordController().getFile()
                        .getAbsolutePath();
            }
            Log.i(TAG, "filePath" + filePath);
            if (FileUtil.isExternalSDcard(getApplicationContext(), filePath)) {
                ToastUtil.show(getApplicationContext(),
                        getString(R.string.record_storage_external_sdcard));
            }
        }
    }

    void onClickStopButton() {
        LogUtil.stack(TAG, "onClickStopButton");
        if (mVisiable == true) {
            // While playback is playing or paused, this button stops playback instead of the
            // recording.
            if (mPlayer != null
                    && (mPlayState == IPlay.STATE_PASUE || mPlayState == IPlay.STATE_PLAYING)) {
                stopPlay();
            } else if (mRecordDetail.fromOtherApp) {
                getActivity().finish();
            } else {
                getRecord().stopRecord();
                // The take is not saved when the record state is already ERROR.
                if (mRecordState != IRecord.STATE_ERROR) {
                    saveRecord();
                }
                setTelPhoneEnterFlag(false);
                if (getRecord().getIsTelPhoneEnterFlag() == true) {
                    getRecord().stopRecord();
                }
            }
        }

    }

    public void setTelPhoneEnterFlag(boolean isflag) {
        getRecord().setIsTelPhoneEnterFlag(isflag);

    }

    public void setActivePauseByUser(boolean isflag) {
        getRecord().setActivePauseByUser(isflag);
    }

    /**
     * If a media URI already exists, nothing is saved again and the state still becomes SAVED. A
     * null URI from saveRecord reports SAVE_ERROR and skips SAVED. When there is no controller at
     * all, the state is also marked SAVED.
     */
    private void saveRecord() {
        boolean saveFaild = false;
        IRecord.RecordController controller = getRecord().getRecordController();
        Log.e("weather", "weather--controller: " + controller);
        if (controller != null) {
            if (controller.getMediaDbUri() == null) {
                Uri uri = controller.saveRecord();
                if (uri == null) {
                    saveFaild = true;
                    mOnRecordStateChangedListener.onRecordStateChanged(
                            IRecord.STATE_ERROR, com.lenovo.recorder.app.Error.SAVE_ERROR);
                }
            }
        }
        if (!saveFaild) {
            // Set before the listener call so mRecordState is SAVED even before the listener
            // stores it again.
            mRecordState = IRecord.STATE_SAVED;
            mOnRecordStateChangedListener.onRecordStateChanged(
                    IRecord.STATE_SAVED, 0);
        }
    }

    void onClickPlayRecord() {
        LogUtil.stack(TAG, "onClickPlayRecord");

        if (mVisiable == true) {
            // This uses the Player's own state, not mPlayState, to choose between pause and resume
            // on the same button.
            if (mPlayer != null
                    && (mPlayer.getState() == IPlay.STATE_PASUE || mPlayer
                            .getState() == IPlay.STATE_PLAYING)) {
                if (mPlayer.getState() == IPlay.STATE_PASUE) {
                    mPlayer.resumePlay();
                    mOnPlayStateChangedListener.onPlayStateChanged(
                            IPlay.STATE_PLAYING, 0);
                } else {
                    mPlayer.pausePlay();
                    mOnPlayStateChangedListener.onPlayStateChanged(
                            IPlay.STATE_PASUE, 0);
                }
            } else {
                IRecord.RecordController controller = getRecord()
                        .getRecordController();
                if (controller == null) {
                    LogUtil.stack(TAG, "controller is null");
                    return;
                }
                // A new playback plays the service's current file, using the duration the
                // controller reports.
                Audio audio = new Audio();
                audio.duration = controller.getDuration();
                audio.path = controller.getFile().getAbsolutePath();

                Player.PlayerHolder holder = new Player.PlayerHolder();
                holder.seekBar = mPlaySeekBar;
                holder.startTimer = mPlayStartTimeView;
                holder.endTimer = mPlayEndTimeView;
                mPlayer = new Player(getActivity(), holder, getPlay(), audio);
                // The listener is attached before startPlay so state changes raised during the
                // start are not missed.
                mPlayer.setOnPlayStateChangedListener(mOnPlayStateChangedListener);
                mPlayer.startPlay();
                mOnPlayStateChangedListener.onPlayStateChanged(
                        IPlay.STATE_PLAYING, 0);
            }
        }

    }

    private IPlay.OnPlayStateChangedListener mOnPlayStateChangedListener = new IPlay.OnPlayStateChangedListener() {

        @Override
        public void onPlayStateChanged(int state, int attach) {
            // Ignores events once the player is gone. This is why stopPlay notifies before mPlayer
            // can be cleared.
            if (mPlayer == null) {
                return;
            }
            LogUtil.stack(TAG, "onPlayStateChanged:" + state + "--" + attach);
            // Repeated states are dropped. For example, handleBack's second IDEL after stopPlay
            // causes no extra update.
            if (mPlayState != state) {
                mPlayState = state;

                switch (state) {
                    case IPlay.STATE_COMPLETE: {
                        mPlayer.destroy();
                        mPlayer = null;
                        break;
                    }
                    case IPlay.STATE_ERROR: {
                        mPlayer.destroy();
                        mPlayer = null;
                        // If the played file was deleted, the recording is stopped as well. A
                        // failed stop is shown as a FILE_DELETE record error.
                        if (attach == com.lenovo.recorder.app.Error.FILE_DELETE) {
                            if (!getRecord().stopRecord()) {
                                mOnRecordStateChangedListener
                                        .onRecordStateChanged(IRecord.STATE_ERROR, com.lenovo.recorder.app.Error.FILE_DELETE);
                            }
                        }
                        break;
                    }
                }
                // Runs only when the state actually changed, and redraws the whole panel.
                update(attach);
            }
        }
    };

    /**
     * While visible the back press is always consumed. A recording or paused take is stopped, then
     * saved unless the stop failed (4). The panel then resets to idle, and another app's request
     * also finishes.
     */
    public boolean handleBack() {
        boolean handled = false;
        if (mVisiable == true) {
            if (mRecordState == IRecord.STATE_RECORDING
                    || mRecordState == IRecord.STATE_PAUSE) {
                getRecord().setIsTelPhoneEnterFlag(false);
                getRecord().stopRecord();
                if (mRecordState != IRecord.STATE_ERROR) {
                    saveRecord();
                }
            }
            if (mPlayer != null) {
                stopPlay();
                mOnPlayStateChangedListener.onPlayStateChanged(
                        IPlay.STATE_IDEL, 0);
            }
            // Forces both states to idle whatever the save outcome, so the panel always returns to
            // its start layout.
            mRecordState = IRecord.STATE_IDEL;
            mPlayState = IPlay.STATE_IDEL;
            update(0);
            if (mRecordDetail.fromOtherApp) {
                handled = true;
                getActivity().finish();
            } else {
                handled = true;
            }
        }

        return handled;
    }

    /**
     * True only while recording or actively playing. A paused take or paused playback does not
     * count.
     */
    public boolean isActiving() {
        return mRecordState == IRecord.STATE_RECORDING
                || mPlayState == IPlay.STATE_PLAYING;
    }

    public boolean isRecordingOrPaused() {
        return mRecordState == IRecord.STATE_RECORDING
                || mRecordState == IRecord.STATE_PAUSE;
    }

    private void update(final int arg) {
        if (mRecordState != IRecord.STATE_SAVED && mRecordState == IRecord.STATE_COMPLETE) {

        }

        // The task reads mRecordState when it runs, not when it is posted, while arg is captured
        // at call time.
        new UiTaskExcutor().execute(new Runnable() {
            @Override
            public void run() {

                switch (mRecordState) {
                    case IRecord.STATE_IDEL:
                        updateRecordIdel(arg);
                        break;
                    case IRecord.STATE_RECORDING:
                        updateRecording(arg);
                        break;
                    case IRecord.STATE_PAUSE:
                        updateRecordPaused(arg);
                        break;
                    case IRecord.STATE_COMPLETE:
                        updateRecordCompleted(arg);
                        break;
                    case IRecord.STATE_ERROR:
                        updateRecordError(arg);
                        break;

                    case IRecord.STATE_SAVED:
                        updateRecordSaved(arg);
                        // After a save the host is told again so its list picks up the new file.
                        getCallback().onListChange();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Does nothing while any recording or playback is live, so it cannot disable controls that are
     * in use.
     */
    public void updateRecordIdelInit() {
        if (mPlayState == IPlay.STATE_PLAYING
                || mPlayState == IPlay.STATE_PASUE
                || mRecordState == IRecord.STATE_RECORDING
                || mRecordState == IRecord.STATE_PAUSE) {
            return;
        }
        mPlayButton.setEnabled(false);
        mStopButton.setEnabled(false);

        mPlayButton.setImageResource(R.drawable.record_btn_play);
        mStopButton.setImageResource(R.drawable.record_btn_save);
    }

    private void updateRecordIdel(Object attach) {
        // The restart flag makes the next recording start use startShowRecordTimeEx.
        mRecordTimer.setRestartFlag(true);
        mRecordTimer.reset();
        mRecordButton.setImageResource(R.drawable.record);
        mStopButton.setImageResource(R.drawable.record_btn_save);
        enableChooseQuality(true);

        mPlayButton.setEnabled(false);
        mStopButton.setEnabled(false);

        mPlayButton.setImageResource(R.drawable.record_btn_play);
        mStopButton.setImageResource(R.drawable.record_btn_save);
        mPlayLayout.setVisibility(View.GONE);
    }

    private void updateRecording(Object attach) {
        // After an idle, complete, error or saved state the flag is true, and the display restarts
        // from 00:00:00. After a pause it is false, and the display continues from the service
        // duration.
        if (mRecordTimer.getRestartFlag() == true) {
            mRecordTimer.startShowRecordTimeEx();
        } else {
            mRecordTimer.startShowRecordTime();
        }
        mRecordButton.setImageResource(R.drawable.record_pause);
        enableChooseQuality(false);

        mPlayButton.setEnabled(false);
        mStopButton.setEnabled(true);

        mPlayButton.setImageResource(R.drawable.record_btn_play);
        mStopButton.setImageResource(R.drawable.record_btn_save);
        mPlayLayout.setVisibility(View.GONE);
    }

    private void updateRecordPaused(Object attach) {
        mRecordTimer.setRestartFlag(false);
        mRecordTimer.pauseShowRecordTime();
        mRecordButton.setImageResource(R.drawable.record);
        enableChooseQuality(false);

        mPlayButton.setEnabled(false);
        mStopButton.setEnabled(true);

        // The play and stop icons follow the playback state. The progress bar shows only while
        // playback is playing or paused.
        switch (mPlayState) {
            case IPlay.STATE_IDEL:
            case IPlay.STATE_COMPLETE:
            case IPlay.STATE_ERROR:
                mPlayButton.setImageResource(R.drawable.record_btn_play);
                mStopButton.setImageResource(R.drawable.record_btn_save);
                mPlayLayout.setVisibility(View.GONE);
                break;

            case IPlay.STATE_PLAYING:
                mPlayButton.setImageResource(R.drawable.record_play_pause);
                mStopButton.setImageResource(R.drawable.record_btn_over_play);
                mPlayLayout.setVisibility(View.VISIBLE);
                break;
            case IPlay.STATE_PASUE:
                mPlayButton.setImageResource(R.drawable.record_btn_play);
                mPlayLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updateRecordCompleted(int attach) {
        mRecordTimer.setRestartFlag(true);
        // With attach code 103 and another app's request, the activity finishes and the controls
        // are not redrawn.
        if (attach == 103
                && mRecordDetail.fromOtherApp) {
            getActivity().finish();
        } else {
            mRecordTimer.show();
            mRecordTimer.stopShowRecordTime();
            mRecordButton.setImageResource(R.drawable.record);
            enableChooseQuality(true);

            mStopButton.setEnabled(true);
            mPlayButton.setEnabled(true);

            switch (mPlayState) {
                case IPlay.STATE_IDEL:
                case IPlay.STATE_COMPLETE:
                case IPlay.STATE_ERROR:
                    mPlayButton.setImageResource(R.drawable.record_btn_play);
                    mStopButton.setImageResource(R.drawable.record_btn_save);
                    mPlayLayout.setVisibility(View.GONE);
                    break;
                case IPlay.STATE_PLAYING:
                    mPlayButton.setImageResource(R.drawable.record_play_pause);
                    mStopButton.setImageResource(R.drawable.record_btn_over_play);
                    mPlayLayout.setVisibility(View.VISIBLE);
                    break;
                case IPlay.STATE_PASUE:
                    mPlayButton.setImageResource(R.drawable.record_btn_play);
                    mPlayLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void updateRecordError(Object attach) {
        mRecordTimer.setRestartFlag(true);
        String errorMessage = null;

        // attach carries the int error code passed to update(). Only a non-empty message from
        // Error.getMessage is shown.
        int errCode = (Integer) attach;

        errorMessage = com.lenovo.recorder.app.Error.getMessage(getApplicationContext(), errCode);

        if (!TextUtils.isEmpty(errorMessage)) {
            showToast(errorMessage);
        }

        mRecordTimer.reset();
        mRecordButton.setImageResource(R.drawable.record);
        enableChooseQuality(true);

        mPlayButton.setEnabled(false);
        mStopButton.setEnabled(false);

        mStopButton.setImageResource(R.drawable.record_btn_save);
        mPlayButton.setImageResource(R.drawable.record_btn_play);
        mPlayLayout.setVisibility(View.GONE);
    }

    private void updateRecordSaved(Object attach) {
        mRecordTimer.setRestartFlag(true);
        mRecordTimer.show();
        mRecordTimer.stopShowRecordTime();
        mRecordButton.setImageResource(R.drawable.record);
        enableChooseQuality(true);

        mPlayButton.setEnabled(true);
        // The stop button stays enabled only while playback is playing or paused, where it stops
        // playback. With no playback there is nothing to stop, because the take is already saved.
        switch (mPlayState) {
            case IPlay.STATE_IDEL:
            case IPlay.STATE_COMPLETE:
            case IPlay.STATE_ERROR:
                mStopButton.setEnabled(false);
                mStopButton.setImageResource(R.drawable.record_btn_save);
                mPlayButton.setImageResource(R.drawable.record_btn_play);
                mPlayLayout.setVisibility(View.GONE);
                break;
            case IPlay.STATE_PLAYING:
                mStopButton.setEnabled(true);
                mStopButton.setImageResource(R.drawable.record_btn_over_play);
                mPlayButton.setImageResource(R.drawable.record_play_pause);
                mPlayLayout.setVisibility(View.VISIBLE);
                break;
            case IPlay.STATE_PASUE:
                mStopButton.setEnabled(true);
                mStopButton.setImageResource(R.drawable.record_btn_save);
                mPlayButton.setImageResource(R.drawable.record_btn_play);
                mPlayLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public boolean isRecording() {
        return mRecordState == IRecord.STATE_RECORDING;
    }

    public boolean isRecordPause() {
        return mRecordState == IRecord.STATE_PAUSE;
    }

    public void resetTimeView() {
        mRecordTimer.reset();
        mPlayButton.setEnabled(false);
        mStopButton.setEnabled(false);
    }
}
