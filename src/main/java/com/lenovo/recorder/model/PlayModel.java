/*
 * Gives out one playback handler per audio file; each handler wraps a MediaPlayer, routes sound to
 * the speaker or the earpiece, tracks position with a TimeMeter and reports state changes to one
 * listener. A handler starts watching the audio directory when it is built. startPlay builds the
 * player through createPlayer, asks for audio focus and moves to PLAYING. Pause, resume and seek
 * then act on the live player. changeMode drops the player while keeping the position and restarts
 * it there. Completion, player errors or removal of the file move the handler to COMPLETE or
 * ERROR, which ends the directory watch; the play controls refuse to act after that.
 */
package com.lenovo.recorder.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.FileObserver;

import com.lenovo.common.util.FileUtil;
import com.lenovo.common.util.LenovoSystemUtil;
import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.TimeMeter;
import com.lenovo.recorder.app.Error;
import com.lenovo.recorder.app.IPlay;
import com.lenovo.recorder.app.IService;
import com.lenovo.recorder.app.RecordManager;
import com.lenovo.recorder.model.listener.NoneListener;

import java.io.File;
import java.io.IOException;

public class PlayModel extends BaseModel<NoneListener> {
    private final String TAG = PlayModel.class.getSimpleName();

    /**
     * Joins the controller and the play interfaces so that one object serves as both;
     * getPlayController returns the handler itself.
     */
    public interface PlayHandler extends IPlay.PlayController, IPlay {
    }

    /**
     * Every call builds a separate handler. Building it records the current system audio mode and
     * starts watching the audio directory before any playback begins.
     */
    public PlayHandler newPlayHandler(File file) {
        return new PlayHandlerImpl(file);
    }

    private class PlayHandlerImpl implements PlayHandler, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {
        /**
         * Holds at most one listener: addListener replaces it, and removeListener clears it
         * whatever argument is passed.
         */
        private IPlay.OnPlayStateChangedListener mListener;

        /**
         * Speaker or earphone mode. startPlay and changeMode set it, but createPlayer then
         * replaces it with the audio model's current mode.
         */
        private int mPlayMode;
        /**
         * True from the moment changeMode drops the player with its position cached until the next
         * startPlay. While it is set, startPlay ignores params, resumePlay goes through
         * startPlay(null), and seekTo moves only the meter.
         */
        private boolean mRestartPending;

        // 10 idle, 11 playing, 12 paused, 13 stopped, 14 stopped with error
        private int mState = STATE_IDEL;

        /**
         * Extra code sent with the next state notification, either an Error value or 102 for a
         * focus-loss pause. setState resets it to 0 every time it is called.
         */
        private int mAttach = 0;
        private File mFile;
        private MediaPlayer mPlayer;
        private TimeMeter mTimeMeter;
        private RecordManager mRecordManager;
        private AudioManager mAudioManager;

        /**
         * On a move-out or delete event, checks whether mFile itself still exists instead of using
         * the event path, so any removal in the directory triggers the check. If the file is gone,
         * playback ends with FILE_REMOVE.
         */
        private IService.AudioDirObserver mAudioDirObserver = new IService.AudioDirObserver() {
            @Override
            public void onEvent(int event, String path) {
                switch (event) {
                    case FileObserver.MOVED_FROM:
                    case FileObserver.DELETE:
                        if (!FileUtil.fileExist(mFile.getAbsolutePath())) {
                            LogUtil.stack(TAG, mFile.getAbsolutePath() + " has been deleted!");
                            // The teardown and the listener callback are posted to the UI thread
                            // instead of running on the thread that delivered the event.
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    release();
                                    mFile.delete();
                                    setError(Error.FILE_REMOVE);
                                }
                            });
                        }
                        break;
                }
            }
        };

        private PlayHandlerImpl(File file) {
            mFile = file;
            // The system audio mode is read before setEarphoneMode can change it, so the audio
            // model stores the mode that was in effect before playback.
            mAudioManager = (AudioManager) getContext().getSystemService(
                    Context.AUDIO_SERVICE);
            saveSysAudioMode(mAudioManager.getMode());
            mRecordManager = RecordManager.getInstance(getContext());
            mTimeMeter = new TimeMeter();

            // The watch stops only in setState, when the state becomes COMPLETE or ERROR.
            getService().startWatchingAudioDir(mAudioDirObserver);
        }

        /**
         * MODE_IN_COMMUNICATION sends the voice-call stream to the earpiece. Passing false
         * restores MODE_NORMAL, and release always does so.
         */
        private void setEarphoneMode(boolean mode) {
            if (mode)
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            else
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }

        /**
         * A transient focus loss, with or without ducking, pauses playback. A permanent loss also
         * restores the normal audio mode first. Both tag the pause notification with 102. Focus
         * gains are ignored, so playback never resumes by itself.
         */
        private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                LogUtil.stack(TAG, "onAudioFocusChange:" + focusChange);
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (mPlayer != null) { // 暂停当前的播放
                            mAttach = 102;
                            pausePlay();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (mPlayer != null) {
                            setEarphoneMode(false);
                            mAttach = 102;
                            pausePlay();
                        }
                        break;
                }
            }
        };

        /**
         * Builds a new MediaPlayer on every start, including each mode-change restart. When a
         * headset is plugged in, the music stream is used whatever the mode, and the audio mode is
         * left alone. Otherwise earphone mode uses the voice-call stream in communication mode,
         * and speaker mode uses the music stream in normal mode. On a caught failure it releases
         * the player, moves to ERROR and returns false.
         */
        private boolean createPlayer() {
            mPlayer = new MediaPlayer();
            boolean pluginHeadset = LenovoSystemUtil
                    .isHeadSetPlugin(getContext());
            try {
                mPlayer.setDataSource(mFile.getAbsolutePath());
                mPlayMode = getAudioMode();
                if (pluginHeadset) {
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                } else {
                    if (mPlayMode == IPlay.PlayParams.MODE_EARPHONE) {
                        mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                        setEarphoneMode(true);
                    } else {
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        setEarphoneMode(false);
                    }
                }
                mPlayer.setOnCompletionListener(this);
                mPlayer.setOnErrorListener(this);
                // prepare blocks the calling thread until the file is ready, and start follows it
                // at once.
                mPlayer.prepare();
                mPlayer.start();

            } catch (IllegalArgumentException e) {
                LogUtil.error(TAG, "startPlay", e);
                release();
                setError(Error.INTERNAL_ERROR);
                return false;
            } catch (IOException e) {
                LogUtil.error(TAG, "startPlay", e);
                release();
                setError(Error.SDCARD_ACCESS_ERROR);
                return false;
            }
            return true;
        }

        @Override
        public File getFile() {
            return mFile;
        }

        @Override
        public int getState() {
            return mState;
        }

        /**
         * Comes from the meter rather than the player, so it still holds a value while mPlayer is
         * null between a mode change and the restart.
         */
        @Override
        public int getPlayedTime() {
            return (int) mTimeMeter.getDuration();
        }

        @Override
        public void addListener(OnPlayStateChangedListener listener) {
            mListener = listener;
        }

        @Override
        public void removeListener(OnPlayStateChangedListener listener) {
            mListener = null;
        }

        @Override
        public boolean startPlay(IPlay.PlayParams params) {
            if (isStop()) {
                LogUtil.error(TAG, "already stop");
                return false;
            }
            // The flag is captured before it is cleared, because it later decides whether to seek
            // and whether to notify.
            boolean pending = mRestartPending;
            if (mRestartPending) {
                mRestartPending = false;
            } else {
                LogUtil.stack(TAG,
                        "startPlay:" + (params != null ? params.toString() : "null"));

                if (params == null) {
                    LogUtil.error(TAG, "params is null");
                    return false;
                }
                mPlayMode = params.mode;
            }

            if (!createPlayer()) {
                return false;
            }

            // A cached position of 0 gives a fresh start from the beginning with no seek.
            if (pending && mTimeMeter.getDuration() > 0) {
                try {
                    mPlayer.seekTo((int) mTimeMeter.getDuration());
                } catch (Exception e) {
                }
                mTimeMeter.restart(mTimeMeter.getDuration());

            } else {
                mTimeMeter.restart(0);
            }

            if (LenovoSystemUtil.isSupportDolby()) {
                mRecordManager.switchToDolbyMusicMode(getContext(),
                        0); // 开启音效调节
            }
            requestAudioFocus();
            // Skips the notification when a restart continues a playback that was already PLAYING,
            // so the listener sees no extra event.
            if (!pending || mState != STATE_PLAYING) {
                setState(STATE_PLAYING);
            }
            return true;
        }

        @Override
        public boolean stopPlay() {
            return stopPlay(false);
        }

        /**
         * With cache true, changeMode's path, it releases the player but only pauses the meter and
         * leaves the state as it was. With cache false, the meter stops and the state becomes
         * COMPLETE. If the file vanished, it reports FILE_DELETE instead and still returns true.
         */
        private boolean stopPlay(boolean cache) {
            if (isStop() || mPlayer == null) {
                LogUtil.error(TAG, "already stop");
                return false;
            }
            LogUtil.stack(TAG, "stopPlay:" + cache);
            if (mRecordManager != null) {
                mRecordManager.releaseDolbyController();
            }
            release();
            if (!FileUtil.fileExist(mFile.getAbsolutePath())) {
                LogUtil.stack(TAG, mFile.getAbsolutePath() + " has been deleted!");
                mFile.delete();
                setError(Error.FILE_DELETE);
                return true;
            }
            if (!cache) {
                mTimeMeter.stop();
                setState(STATE_COMPLETE);
            } else {
                mTimeMeter.pause();
            }
            return true;
        }

        @Override
        public boolean pausePlay() {
            if (isStop()) {
                LogUtil.error(TAG, "already stop");
                return false;
            }
            LogUtil.stack(TAG, "pausePlay");
            if (mPlayer != null) {
                try {
                    mPlayer.pause();
                } catch (Exception e) {
                    return false;
                }
                if (mRecordManager != null) {
                    mRecordManager.releaseDolbyController();
                }
                mTimeMeter.pause();
                abandonAudioFocus();
                setState(STATE_PASUE);
                return true;
            }
            return false;
        }

        @Override
        public boolean resumePlay() {
            if (isStop()) {
                LogUtil.error(TAG, "already stop");
                return false;
            }
            LogUtil.stack(TAG, "resumePlay");
            if (mRestartPending) {
                return startPlay(null);
            } else if (mPlayer != null) {
                try {
                    mPlayer.start();
                } catch (Exception e) {
                    release();
                    setError(Error.INTERNAL_ERROR);
                    return false;
                }
                if (mRecordManager != null) {
                    mRecordManager.switchToDolbyMusicMode(getContext(),
                            0); // 开启音效调节
                }
                mTimeMeter.resume();
                requestAudioFocus();
                setState(STATE_PLAYING);
                return true;
            }
            return false;
        }

        @Override
        public boolean seekTo(long millisecond) {
            if (mRestartPending) { // 模式切换过程
                mTimeMeter.seekto(millisecond);
                return true;
            }

            if (isStop()) {
                LogUtil.error(TAG, "already stop");
                return false;
            }
            LogUtil.stack(TAG, "seekTo:" + millisecond);
            if (mPlayer == null) {
                return false;
            }
            try {
                mPlayer.seekTo((int) millisecond);
            } catch (Exception e) {
                return false;
            }
            mTimeMeter.seekto(millisecond);
            return true;
        }

        @Override
        public boolean changeMode(int mode) {
            if (isStop() || mState == STATE_IDEL) {
                LogUtil.error(TAG, "already stop");
                return false;
            }
            if (mPlayMode == mode)
                return false;

            mPlayMode = mode;
            if (mRestartPending) { // 模式切换过程,直接修改mode
                return true;
            }
            mRestartPending = true;
            stopPlay(true);
            if (mState == STATE_PLAYING) {
                return startPlay(null);
            }
            return true;
        }

        @Override
        public PlayController getPlayController() {
            return this;
        }

        /**
         * Stops the meter, stores the code as the attach value and moves to ERROR, which ends the
         * directory watch and hands the code to the listener.
         */
        private void setError(int error) {
            mTimeMeter.stop();
            mAttach = error;
            setState(STATE_ERROR);
        }

        /**
         * Synchronized, and it notifies only on a real change. mAttach is cleared even when the
         * state is unchanged, so an old code is never attached to a later notification.
         */
        private synchronized void setState(int state) {
            LogUtil.stack(TAG, "setState:" + state);

            boolean notify = true;
            if (mState != state) {
                mState = state;
                if (mState == STATE_COMPLETE
                        || mState == STATE_ERROR) {
                    getService().stopWatchingAudioDir(mAudioDirObserver);
                }
                if (notify && mListener != null) {
                    mListener.onPlayStateChanged(state, mAttach);
                }
            }
            mAttach = 0;
        }

        /**
         * Can run when there is no player: it restores normal mode, gives up focus, then resets
         * and releases any player, ignoring exceptions. A null mPlayer is the sign that no player
         * exists.
         */
        private void release() {
            setEarphoneMode(false);
            abandonAudioFocus();
            if (mPlayer != null) {
                try {
                    mPlayer.reset();
                    mPlayer.release();
                } catch (Exception e) {
                }
                mPlayer = null;
            }
        }

        /**
         * Focus is requested for the music stream even when playback goes to the voice-call
         * stream.
         */
        private void requestAudioFocus() {
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        private void abandonAudioFocus() {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }

        /**
         * Every player error is reported as SDCARD_ACCESS_ERROR. Returning true marks the error as
         * handled, so MediaPlayer does not then call onCompletion.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.stack(TAG, "onError:" + what);
            release();
            setError(Error.SDCARD_ACCESS_ERROR);
            return true;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.stack(TAG, "onCompletion");
            stopPlay();
        }

        /**
         * COMPLETE and ERROR are terminal: the play controls check this first and refuse to act.
         */
        private boolean isStop() {
            return mState == STATE_COMPLETE
                    || mState == STATE_ERROR;
        }
    }

    private boolean isSpeakerMode() {
        return getAudioMode() == IPlay.PlayParams.MODE_SPEAKER;
    }

    /**
     * Each call looks up the audio model through ModelFactory again instead of caching it.
     */
    private int getAudioMode() {
        return ModelFactory.getAudioModel(getContext()).getAudioMode();
    }

    private int getSysAudioMode() {
        return ModelFactory.getAudioModel(getContext()).getSysAudioMode();
    }

    /**
     * Called only from the handler constructor. It stores the system mode seen before this handler
     * changed anything.
     */
    private void saveSysAudioMode(int mode) {
        ModelFactory.getAudioModel(getContext()).saveSysAudioModel(mode);
    }
}
