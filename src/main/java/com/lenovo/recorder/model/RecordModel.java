/*
 * Creates handlers that each drive one Android MediaRecorder writing one audio file, and report
 * state changes to a single listener. newRecordHandler first builds a fresh timestamped file in
 * the record directory, while the call and scene variants wrap a path given by the caller. Each
 * handler watches the audio directory from construction until it reaches a complete, abandoned,
 * saved or error state. It turns deletion of its file, recorder errors and audio focus loss into
 * error, stop or pause transitions. The expected order is startRecord, any pause and resume pairs,
 * then stopRecord and optionally saveRecord; after complete or error, start, pause and resume
 * return false.
 */
package com.lenovo.recorder.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.FileObserver;

import com.lenovo.common.util.CallUtil;
import com.lenovo.common.util.FileUtil;
import com.lenovo.common.util.LanguageUtil;
import com.lenovo.common.util.LenovoSystemUtil;
import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.MediaUtil;
import com.lenovo.common.util.TimeMeter;
import com.lenovo.recorder.app.AppDir;
import com.lenovo.recorder.app.Error;
import com.lenovo.recorder.app.IRecord;
import com.lenovo.recorder.app.IService;
import com.lenovo.recorder.exp.FileException;
import com.lenovo.recorder.model.bean.RecordConfig;
import com.lenovo.recorder.model.listener.NoneListener;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class RecordModel extends BaseModel<NoneListener> {
	/**
	 * Minimum free bytes (1 MiB) on the partition after the file is created; below this
	 * newRecordFile deletes the file and throws.
	 */
	private final int RECORD_MIN_SPACE = 1024 * 1024;
	/**
	 * Recordings of this many milliseconds or fewer are discarded by stopRecord with
	 * ZERO_LENGTH_ERROR; a value of 0 or less turns that check off.
	 */
	private int ABANDON_AUDIO_DURATION = 1000;

	public RecordModel() {
	}

	/**
	 * Creates a timestamped file in the record directory. Throws FileException if storage is not
	 * writable or has less than RECORD_MIN_SPACE free.
	 */
	public RecordHandler newRecordHandler(int quality) throws FileException {
		RecordConfig config = RecordConfig.getRecordConfig(quality);
		return new RecordHandlerImpl(newRecordFile(config,
				IRecord.RecordScene.SELF, null), config, IRecord.RecordScene.SELF);
	}

	/**
	 * No writability or space check is made here: filePath is wrapped as given, so the caller must
	 * make sure it can be written.
	 */
	public RecordHandler newCallRecordHandler(RecordConfig config,
			String filePath) {
		return new RecordHandlerImpl(new File(filePath), config,
				IRecord.RecordScene.CALL);
	}

	public RecordHandler newSceneRecordHandler(RecordConfig config,
			String filePath, IRecord.RecordScene scene) {
		return new RecordHandlerImpl(new File(filePath), config, scene);
	}

	private File newRecordFile(RecordConfig config, IRecord.RecordScene scene,
			Object object) throws FileException {
		if (!FileUtil.isExternalSDCardWritable()) {
			throw new FileException("Sdcard is not writeble");
		}
		String recorderPath;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is why both name formats write month + 1.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		String fragmentName;
		String dirPath = getAppDir().getAbsoluteDir(AppDir.Dir.RECORD);
		// With an Arabic UI language the time fields come first and the R marker last; otherwise R
		// leads, followed by year, month, day, hour, minute and second, each zero padded, so
		// 9:05:07 appears as 090507.
		if (LanguageUtil.isLanguageAR())
		{
			fragmentName = String.format("%02d%02d%02d%04d%02d%02dR", hour,
					minute, second, year, month + 1, day);
		} else {
			fragmentName = String.format("R%04d%02d%02d%02d%02d%02d", year,
					month + 1, day, hour, minute, second);
		}
		// Names are unique only to the second: a second call within the same second gets the same
		// path, and the existing file is deleted and recreated below.
		recorderPath = dirPath + "/" + fragmentName + config.suffix;
		try {
			File file = new File(recorderPath);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			// The check runs after the file exists, so the new empty file has to be deleted again
			// before throwing.
			if (file.getFreeSpace() < RECORD_MIN_SPACE) {
				if (file.exists()) {
					file.delete();
				}
				throw new FileException("Not enough storage space");
			}
			return file;
		} catch (IOException e) {
			// An IOException from createNewFile is reported with the same message as the up-front
			// writability check.
			throw new FileException("Sdcard is not writeble");
		}
	}

	/**
	 * One instance per recording. It registers itself as the recorder's error and info listener,
	 * so recorder callbacks end in the same teardown paths as the public methods.
	 */
	private class RecordHandlerImpl implements RecordHandler,
			MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
		private static final String TAG = "Recording";

		private RecordConfig mConfig;
		private File mFile;
		private Uri mMediaDbUri;

		private MediaRecorder mMediaRecorder;
		private OnRecordStateChangedListener mListener;

		private AudioManager mAudioManager;
		private TimeMeter mTimeMeter;
		/**
		 * Changed only through setState, which also decides whether the listener is told.
		 */
		private int mState = STATE_IDEL;
		/**
		 * Extra code delivered with the next state change; setState clears it after every call,
		 * whether or not it notified.
		 */
		private int mAttach = 0;
		private RecordScene mScene = RecordScene.SELF;

		private RecordHandlerImpl(File file, RecordConfig config,
				RecordScene scene) {
			this.mFile = file;
			this.mConfig = config;
			this.mAudioManager = (AudioManager) getContext().getSystemService(
					Context.AUDIO_SERVICE);
			mScene = scene;
			mTimeMeter = new TimeMeter();

			// Watching starts here, before any recording, and stops only in setState on a terminal
			// state.
			getService().startWatchingAudioDir(mAudioDirObserver);
		}

		@Override
		public RecordConfig getConfig() {
			return mConfig;
		}

		@Override
		public File getFile() {
			return mFile;
		}

		@Override
		public RecordScene getScene() {
			return mScene;
		}

		@Override
		public int getDuration() {
			return (int) mTimeMeter.getDuration();
		}

		@Override
		public void setError(int error) {
			mTimeMeter.stop();
			mAttach = error;
			setState(STATE_ERROR);
		}

		@Override
		public Uri saveRecord() {
			mMediaDbUri = ModelFactory.getAudioModel(getContext()).addToMediaDB(
					this);
			return mMediaDbUri;
		}

		@Override
		public Uri getMediaDbUri() {
			return mMediaDbUri;
		}

		@Override
		public void addListener(OnRecordStateChangedListener listener) {
			mListener = listener;
		}

		@Override
		public void removeListener(OnRecordStateChangedListener listener) {
			mListener = null;
		}

		@Override
		public boolean startRecord(RecordParams params) {
			LogUtil.stack(TAG,
					"startRecord:" + (params != null ? params.toString() : "null"));
			if (isStop()) {
				LogUtil.error(TAG, "already stop");
				return false;
			}

			if (params == null) {
				LogUtil.error(TAG, "params is null");
				return false;
			}

			mMediaRecorder = new MediaRecorder();
			if (!setMediaRecorderParams(params)) {
				return false;
			}
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.setOnInfoListener(this);

			// Turned on here and turned off again in release.
			LenovoSystemUtil.setAudioManagerParams(getContext(), true);

			try {
				mMediaRecorder.prepare();
			} catch (Exception ex) {
				LogUtil.error(TAG, "startRecord", ex);
				release();
				mFile.delete();
				setError(Error.INTERNAL_ERROR);
				return false;
			}

			try {
				mMediaRecorder.start();
			} catch (Exception ex) {
				LogUtil.error(TAG, "startRecord", ex);
				release();
				mFile.delete();
				if (CallUtil.isIncall(getContext())) {
					setError(Error.IN_CALL_RECORD_ERROR);
				} else {
					setError(Error.INTERNAL_ERROR);
				}
				return false;
			}
			// Timing begins only once start succeeded, so setup time is not counted.
			mTimeMeter.start();
			requestAudioFocus();
			setState(STATE_RECORDING);
			return true;
		}

		@Override
		public boolean stopRecord() {
			LogUtil.stack(TAG, "stopRecord");
			if (mResultFlag == false) {
				if (isStop()) {
					LogUtil.error(TAG, "already stop");
					return false;
				}
			}
			if (mMediaRecorder == null) {
				return false;
			}
			// while a phone call is entering the recorder is kept alive
			if (mTelephoneEnterFlag == false) {
				mResultFlag = false;
				release();
			} else {
				mResultFlag = true;
			}
			mTelephoneEnterFlag = false;
			mTimeMeter.stop();
			if (!FileUtil.fileExist(mFile.getAbsolutePath())) {
				LogUtil.stack(TAG, mFile.getAbsolutePath() + " has been deleted!");
				mFile.delete();
				setError(Error.FILE_DELETE);
				return true;
			} else if (ABANDON_AUDIO_DURATION > 0
					&& mTimeMeter.getDuration() <= ABANDON_AUDIO_DURATION) {
				mTimeMeter.reset();
				mFile.delete();
				setError(Error.ZERO_LENGTH_ERROR);
			} else {
				// Only reachable under 1000 ms when the threshold is lowered or disabled; with it
				// set to 0, a 400 ms take is reported as 1000 ms.
				if (mTimeMeter.getDuration() < 1000) {
					mTimeMeter.setDuration(1000);
				}
				setState(STATE_COMPLETE);
				return true;
			}
			return false;
		}

		@Override
		public boolean pauseRecord() {
			LogUtil.stack(TAG, "pauseRecord");
			if (isStop()) {
				LogUtil.error(TAG, "already stop");
				return false;
			}

			// Pausing depends on MediaUtil reporting device support; otherwise false is returned
			// and the state is unchanged.
			if (mMediaRecorder == null || !MediaUtil.canPauseRecord()) {
				return false;
			}

			boolean result = MediaUtil.pauseRecord(mMediaRecorder);
			if (result) {
				// Focus is released while paused and requested again by resumeRecord.
				mTimeMeter.pause();
				abandonAudioFocus();
				setState(STATE_PAUSE);
			}
			return result;
		}

		@Override
		public boolean resumeRecord() {
			LogUtil.stack(TAG, "resumeRecord");
			if (isStop()) {
				LogUtil.error(TAG, "already stop");
				return false;
			}
			// Resuming calls start() again on the same recorder and is only allowed from
			// STATE_PAUSE.
			if (mMediaRecorder == null || mState != STATE_PAUSE) {
				return false;
			}

			try {
				mMediaRecorder.start();
			} catch (Exception ex) {
				LogUtil.error(TAG, "resumeRecord", ex);
				// Unlike a failed startRecord, the recorder is released here but the file is kept.
				release();
				if (LenovoSystemUtil.isInCall()) {
					setError(Error.IN_CALL_RECORD_ERROR);
				} else {
					setError(Error.INTERNAL_ERROR);
				}
				return false;
			}
			mTimeMeter.resume();
			requestAudioFocus();
			setState(STATE_RECORDING);
			return true;
		}

		@Override
		public int getState() {
			return mState;
		}
		/**
		 * On a delete or move-out of any entry in the directory it rechecks whether this handler's
		 * own file still exists, and only then posts release and FILE_DELETE to the UI thread
		 * through runOnUi.
		 */
		private IService.AudioDirObserver mAudioDirObserver = new IService.AudioDirObserver() {
			@Override
			public void onEvent(int event, String path) {
				switch (event) {
				case FileObserver.MOVED_FROM:
				case FileObserver.DELETE:

					if (!FileUtil.fileExist(mFile.getAbsolutePath())) {
						LogUtil.stack(TAG, mFile.getAbsolutePath()
								+ " has been deleted!");
						runOnUi(new Runnable() {
							@Override
							public void run() {
								release();
								mFile.delete();
								setError(Error.FILE_DELETE);
							}
						});
					}
					break;

				default:
					break;
				}

			}
		};

		/**
		 * Synchronized so state, attachment and notification change together. The listener is
		 * called only when one is set and the state actually changes.
		 */
		private synchronized void setState(int state) {
			LogUtil.stack(TAG, "setState:" + state);
			boolean notifyListener = true;

			if (mListener == null) {
				notifyListener = false;
			}

			if (mState == state) {
				notifyListener = false;
			}

			if (mState != state) {
				mState = state;
				if (mState == STATE_COMPLETE
						|| mState == STATE_ABAND
						|| mState == STATE_SAVED
						|| mState == STATE_ERROR) {
					getService().stopWatchingAudioDir(mAudioDirObserver);// 不再需要监听此文件了
				}
			}
			if (notifyListener) {
				mListener.onRecordStateChanged(state, mAttach);
			}
			mAttach = 0;
		}

		/**
		 * Call scenes record from MIC on MTK devices and VOICE_CALL elsewhere; other scenes use
		 * MIC except one device model, which uses a vendor source constant. Any exception from the
		 * setters releases the recorder, deletes the file and reports UNSUPPORTED_FORMAT_ERROR.
		 */
		private boolean setMediaRecorderParams(RecordParams params) {
			int audioSource;
			if (mScene == RecordScene.CALL) {
				if (LenovoSystemUtil.isMTK()) {
					audioSource = MediaRecorder.AudioSource.MIC;
				} else {
					audioSource = MediaRecorder.AudioSource.VOICE_CALL;
				}

			} else {
				if(Build.MODEL.contains("S860")){
					audioSource = LenovoSystemUtil.SOURCE_TYPE_PHAETON;
				}else{
					audioSource = MediaRecorder.AudioSource.MIC;
				}
			}
			boolean success;
			try {
				mMediaRecorder.setAudioSource(audioSource);
				mMediaRecorder.setOutputFile(mFile.getAbsolutePath());
				mMediaRecorder.setAudioEncodingBitRate(mConfig.bitRate);
				mMediaRecorder.setAudioSamplingRate(mConfig.sampleRate);
				mMediaRecorder.setAudioChannels(mConfig.channel);
				if (mConfig.quality == RecordConfig.QUALITY_HIGH) {
					if (LenovoSystemUtil.isMTK()) {
						// vendor specific output format on these models
						if (Build.MODEL.contains("K51") || Build.MODEL.contains("X3")) {
							mMediaRecorder.setOutputFormat(102);
						} else {
							mMediaRecorder.setOutputFormat(mConfig.format);
						}
					} else {
						mMediaRecorder.setOutputFormat(mConfig.format);
					}
				} else {
					mMediaRecorder.setOutputFormat(mConfig.format);
				}
				mMediaRecorder.setAudioEncoder(mConfig.encoder);

				// Zero or negative means no limit; a positive limit ends in onInfo with
				// MAX_DURATION_REACHED.
				if (params.duration > 0) {
					mMediaRecorder.setMaxDuration((int) params.duration);
				}
				success = true;
			} catch (Exception ex) {
				LogUtil.error(TAG, "set params", ex);
				release();
				mFile.delete();
				setError(Error.UNSUPPORTED_FORMAT_ERROR);
				success = false;
			}
			return success;
		}

		/**
		 * Can run more than once: after the first call mMediaRecorder is null, so only the audio
		 * parameters and focus calls repeat. Exceptions from reset and release are swallowed so
		 * the reference is always dropped.
		 */
		public void release() {
			LenovoSystemUtil.setAudioManagerParams(getContext(), false);
			abandonAudioFocus();
			if (mMediaRecorder != null) {
				try {
					mMediaRecorder.reset();
					mMediaRecorder.release();
				} catch (Exception ex) {

				}
				mMediaRecorder = null;
			}
		}

		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			LogUtil.stack(TAG, "onError:" + what);
			release();
			mFile.delete();
			setError(Error.SDCARD_ACCESS_ERROR);
		}

		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			LogUtil.stack(TAG, "onInfo:" + what);
			if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
				release();
				mFile.delete();
				setError(Error.SDCARD_ACCESS_ERROR);
			} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
					|| what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
				mAttach = 103;
				saveRecord();
				stopRecord();
			}
		}

		/**
		 * Focus is requested for STREAM_MUSIC with AUDIOFOCUS_GAIN; the listener below reacts when
		 * it is lost.
		 */
		private void requestAudioFocus() {
			mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}

		private void abandonAudioFocus() {
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		}

		/**
		 * A transient loss outside call scenes stops the recording if a phone call is active, and
		 * otherwise only sets the attachment while recording. A permanent loss pauses, which may
		 * do nothing if the device cannot pause.
		 */
		private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

			@Override
			public void onAudioFocusChange(int focusChange) {
				LogUtil.stack(TAG, "onAudioFocusChange:" + focusChange);
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					if (mMediaRecorder != null
							&& mScene != RecordScene.CALL) {
						if (CallUtil.isIncall(getContext())) {
							mAttach = 101;
							stopRecord();
						} else if (mState == STATE_RECORDING) {
							mAttach = 102;
							if (mScene == RecordScene.OTHERS) {
							}
						}
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					if (mMediaRecorder != null) {
						mAttach = 102;
						pauseRecord();
					}
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Only complete and error count as stopped; paused, abandoned and saved states do not.
		 */
		private boolean isStop() {
			if (mState == STATE_COMPLETE
					|| mState == STATE_ERROR) {
				return true;
			}
			return false;
		}

		@Override
		public RecordController getRecordController() {
			return this;
		}

		@Override
		public boolean showNotification() {
			return true;
		}

		@Override
		public boolean cancelNotification() {
			return true;
		}

		@Override
		public void setActivePauseByUser(boolean pause) {
		}

		/**
		 * Set through either setter and read and cleared by stopRecord; mResultFlag records
		 * whether the last stop kept the recorder alive, and getIsTelPhoneEnterFlag returns it.
		 */
		private boolean mTelephoneEnterFlag = false;
		private boolean mResultFlag = false; 
		@Override
		public void setTelephoneEnterFlag(boolean flag) {
			mTelephoneEnterFlag = flag;
		}

		@Override
		public boolean getIsTelPhoneEnterFlag() {
			return mResultFlag;
		}

		@Override
		public void setIsTelPhoneEnterFlag(boolean b) {
			mTelephoneEnterFlag = b;
		}

	}

	/**
	 * Adds the phone call flag setter to the controller and record contracts that the handlers
	 * expose.
	 */
	public interface RecordHandler extends IRecord.RecordController, IRecord {
		void setTelephoneEnterFlag(boolean flag);
	}

}
