/*
 * Runs recording and playback inside a long-lived Android service that in-app screens (through
 * getService on the binder) and remote clients (through the IRecorder AIDL stub) both drive. Each
 * recording or playback is one handler object from ModelFactory; the service keeps at most one of
 * each, stops both before any new recording, and registers itself as the handler's listener so it
 * can fan the events out. Record events go to weakly held in-app listeners when the handler's
 * scene is SELF, and otherwise to the single remote callback. System broadcasts, screen-off and
 * phone-call state stop, save, pause or resume the current recording, and the foreground
 * notification is shown or removed to match. A FileObserver on the record directory forwards file
 * events to registered directory observers.
 */
package com.lenovo.recorder.app;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.lenovo.common.util.FileUtil;
import com.lenovo.common.util.LPScreenMonitor;
import com.lenovo.common.util.LenovoSystemUtil;
import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.ToastUtil;
import com.lenovo.recorder.R;
import com.lenovo.recorder.SoundRecorder;
import com.lenovo.recorder.client.IRecordCallback;
import com.lenovo.recorder.client.IRecorder;
import com.lenovo.recorder.client.RecordConfig;
import com.lenovo.recorder.exp.FileException;
import com.lenovo.recorder.model.ModelFactory;
import com.lenovo.recorder.model.PlayModel;
import com.lenovo.recorder.model.RecordModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the control surface (IRecord, IPlay, IService) and also as the listener of its own
 * record and play handlers, so every handler event passes through onRecordStateChanged or
 * onPlayStateChanged here.
 */
public class AudioService extends Service implements IRecord, IPlay, IService,
		IRecord.OnRecordStateChangedListener, IPlay.OnPlayStateChangedListener, LPScreenMonitor.ScreenObserver {
	private final String TAG = "AudioService";

	private static final int NOTIFICATION_ID = 1234;

	private RecordModel.RecordHandler mRecordHandler;
	private PlayModel.PlayHandler mPlayHandler;

	/**
	 * Weak references let a registered screen be collected without unregistering. Cleared entries
	 * are pruned lazily by the remove and notify loops, and every access locks the list itself.
	 */
	private List<WeakReference<OnRecordStateChangedListener>> mOnRecordStateChangedListeners;
	private List<WeakReference<OnPlayStateChangedListener>> mOnPlayStateChangedListeners;
	private List<WeakReference<AudioDirObserver>> mAudioDirObservers;

	private RemoteViews mRemoteViews;
	private NotificationManager mNotifyManager;
	private Notification mNotification;

	/**
	 * Set only by AudioBinder.startRecord and never cleared in this class; it is consulted only
	 * while the current handler's scene is not SELF.
	 */
	private IRecordCallback mRemoteCallback;
	/**
	 * True after abandRecord and false after the binder's stopRecord. The next COMPLETE event
	 * reads it to report ABAND instead of saving, then resets it.
	 */
	private boolean mRemoteAband;
	/**
	 * Read only by initNotification, as the recorderState extra of the first content intent.
	 */
	private  int i_notificationFlagValue = 1;

	public AudioService() {
		mOnRecordStateChangedListeners = new ArrayList<WeakReference<OnRecordStateChangedListener>>();
		mOnPlayStateChangedListeners = new ArrayList<WeakReference<OnPlayStateChangedListener>>();
		mAudioDirObservers = new ArrayList<WeakReference<AudioDirObserver>>();
	}

	private FileObserver mFileObserver;

	/**
	 * Rebuilds the content intent every time, so the recorderState extra reflects the call state
	 * at that moment, then promotes the service to foreground with it. Returns true even when
	 * mNotifyManager is null, which means initNotification has not run.
	 */
	@Override
	public boolean showNotification() {
		if (mNotifyManager != null) {
			Intent clickIntent = new Intent(getApplicationContext(),
					SoundRecorder.class);
			
            Log.i("normal", "normal--m_IsTelephoneEnterFlag: "+m_IsTelephoneEnterFlag);
				
			// Extra chosen: call-interrupted with the recorder not on top gives 0,
			// call-interrupted with the recorder on top adds no extra, and not call-interrupted
			// gives 1.
			if (m_IsTelephoneEnterFlag)
			{
				if (!isRecorderUI())
				{
					clickIntent.putExtra("recorderState", 0);
				}
			}	
			else 
				clickIntent.putExtra("recorderState", 1);
			
			// Request code 0 and the same target component match the PendingIntent made in
			// initNotification, so FLAG_UPDATE_CURRENT replaces its extras instead of keeping the
			// old ones.
			mNotification.contentIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, clickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			startForeground(NOTIFICATION_ID, mNotification);
		}
		return true;
	}

	@Override
	public boolean cancelNotification() {
		if (mNotifyManager != null) {
			// Passing true also removes the notification, not just the foreground status.
			stopForeground(true);
		}
		return true;
	}

	/**
	 * Must run before showNotification or resumeRecord, which write into mNotification. The
	 * notification uses a custom RemoteViews layout and is flagged ongoing so it cannot be swiped
	 * away.
	 */
	private void initNotification() {
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mRemoteViews = new RemoteViews(getPackageName(),
				R.layout.record_notification_layout);
		mRemoteViews.setImageViewResource(R.id.notification_icon,
				R.drawable.ic_launcher);
		mNotification = new Notification();
		Intent clickIntent = new Intent(getApplicationContext(),
				SoundRecorder.class);
		

		clickIntent.putExtra("recorderState", i_notificationFlagValue);
		mNotification.contentView = mRemoteViews;
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotification.icon = R.drawable.ic_launcher;

		mNotification.contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, clickIntent, 0);
	}

	


   
	private IntentFilter mMountedIntentFilter;
	private IntentFilter mAlarmIntentFilter;
	private IntentFilter mShutDownIntentFilter;
	private IntentFilter mLowStorageIntentFilter;
	private IntentFilter mLanguageChangeIntentFilter;
	/**
	 * Registers five dynamic receivers, and onDestroy unregisters each of them. The media filter
	 * needs the file data scheme, because media broadcasts carry a file URI and would not match a
	 * filter without one.
	 */
	public void registerReceiver() {

		mMountedIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		mMountedIntentFilter.setPriority(1000);
		mMountedIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mMountedIntentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		mMountedIntentFilter.addDataScheme("file");
		registerReceiver(mUSBreceiver, mMountedIntentFilter);

		mAlarmIntentFilter = new IntentFilter();
		mAlarmIntentFilter.addAction("com.android.deskclock.ALARM_ALERT");
		registerReceiver(mAlarmReceiver, mAlarmIntentFilter);

		mLowStorageIntentFilter = new IntentFilter();
		mLowStorageIntentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		registerReceiver(mLowStorageReceiver, mLowStorageIntentFilter);
		
		mLanguageChangeIntentFilter = new IntentFilter();
		mLanguageChangeIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(mLanguageChangeReceiver, mLanguageChangeIntentFilter);
		
		mShutDownIntentFilter = new IntentFilter();
		mShutDownIntentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
		registerReceiver(mShutDownReceiver, mShutDownIntentFilter);
		
	}

	/**
	 * Saves while the handler is still paused or recording, then stops it. The notification is
	 * dropped first whatever the state.
	 */
	private final BroadcastReceiver mShutDownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.log(TAG, "AudioService--mRecordHandler: " + mRecordHandler);
			if (action.equals("android.intent.action.ACTION_SHUTDOWN")) {
				cancelNotification();
				if (mRecordHandler != null && (mRecordHandler.getState() == IRecord.STATE_PAUSE
						|| mRecordHandler.getState() == IRecord.STATE_RECORDING)) {
					mRecordHandler.saveRecord();
				}
				stopRecord();
			}
		}
	};
	
	/**
	 * Sends a SoundRecorderChangeAndExit broadcast for receivers elsewhere, then saves and stops
	 * exactly as on shutdown.
	 */
	private final BroadcastReceiver mLanguageChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.log(TAG, "AudioService--mRecordHandler: " + mRecordHandler);
			if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
				cancelNotification();
				Intent intentChange = new Intent("SoundRecorderChangeAndExit");
				context.sendBroadcast(intentChange);
				if (mRecordHandler != null && (mRecordHandler.getState() == IRecord.STATE_PAUSE
						|| mRecordHandler.getState() == IRecord.STATE_RECORDING)) {
					mRecordHandler.saveRecord();
				}
				stopRecord();
			}
		}
	};	

	/**
	 * MEDIA_MOUNTED is also delivered here but ignored. Recording stops only when MEDIA_SHARED
	 * arrives and the external storage state confirms it is shared, and no explicit save is made.
	 */
	private final BroadcastReceiver mUSBreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_SHARED)) {
				String state = Environment.getExternalStorageState();
				if (!Environment.MEDIA_SHARED.equals(state)) {
					return;
				}

				stopRecord();

			}
		}
	};

	/**
	 * Acts only on a paused or recording handler, and stops it before saving, the reverse of the
	 * shutdown order.
	 */
	private final BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.deskclock.ALARM_ALERT")) {
				if (getRecordController() != null
						&& (getRecordController().getState() == IRecord.STATE_PAUSE || getRecordController()
								.getState() == IRecord.STATE_RECORDING)) {
					stopRecord();
					getRecordController().saveRecord();
				}
			}
		}
	};

	/**
	 * Same stop-then-save order as the alarm case, with an out-of-space toast shown first.
	 */
	private final BroadcastReceiver mLowStorageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
				if (getRecordController() != null
						&& (getRecordController().getState() == IRecord.STATE_PAUSE || getRecordController()
								.getState() == IRecord.STATE_RECORDING)) {
					ToastUtil.show(getApplicationContext(),
							R.string.error_no_space);
					stopRecord();
					getRecordController().saveRecord();
				}
			}
		}
	};

	/**
	 * initNotification runs before registerReceiver so that a receiver calling cancelNotification
	 * finds mNotifyManager set. FileObserver delivers onEvent on its own background thread, so
	 * directory observers are called off the main thread.
	 */
	private LPScreenMonitor mLpScreenMonitor;
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.stack(TAG, "onCreate:" + LenovoSystemUtil.isMTK());
		initNotification();
		registerReceiver();
		
		mLpScreenMonitor = LPScreenMonitor.getInstance(getApplicationContext());
		mLpScreenMonitor.register(this);

		mFileObserver = new FileObserver(AppDir.getInstance().getAbsoluteDir(
				AppDir.Dir.RECORD)) {
			@Override
			public void onEvent(int event, String path) {
				notifyAudioDirObserverEvent(event, path);
			}
		};
		mFileObserver.startWatching();
		
		mTelephonyManager = (TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE);
		mPhoneStateListener = new MyPhoneStateListener();
		mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		
	}

	/**
	 * The tag extra is used only for logging. An empty tag covers the null intent the system
	 * passes when it recreates a START_STICKY service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String tag = null;
		if (intent != null) {
			tag = intent.getStringExtra("tag");
		}
		if (TextUtils.isEmpty(tag)) {
			LogUtil.stack(TAG, "onStartCommand:System restart");
		} else {
			LogUtil.stack(TAG, "onStartCommand:" + tag);
		}
		return Service.START_STICKY;
	}

	/**
	 * The listener lists are cleared before stop(), so record or play events raised while stopping
	 * reach no in-app listener. The remote callback and the directory observer list are left in
	 * place.
	 */
	@Override
	public void onDestroy() {
		LogUtil.stack(TAG, "onDestroy");
		synchronized (mOnRecordStateChangedListeners) {
			mOnRecordStateChangedListeners.clear();
		}
		synchronized (mOnPlayStateChangedListeners) {
			mOnPlayStateChangedListeners.clear();
		}
		stop();
		unregisterReceiver(mUSBreceiver);
		unregisterReceiver(mAlarmReceiver);
		unregisterReceiver(mLowStorageReceiver);
		unregisterReceiver(mLanguageChangeReceiver);
		unregisterReceiver(mShutDownReceiver);
		mLpScreenMonitor.destroy();
		mFileObserver.stopWatching();
		
		mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * Each bind gets a fresh binder, but every one wraps this same service instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.stack(TAG, "onBind");
		return new AudioBinder();
	}

	/**
	 * Removing first keeps a listener registered at most once, compared by identity. The nested
	 * lock is reentrant, because removeListener synchronizes on the same list.
	 */
	@Override
	public void addListener(OnRecordStateChangedListener listener) {
		synchronized (mOnRecordStateChangedListeners) {
			removeListener(listener);
			mOnRecordStateChangedListeners
					.add(new WeakReference<OnRecordStateChangedListener>(
							listener));
		}
	}

	/**
	 * Stops at the first match, so cleared references after it are left for a later pass.
	 */
	@Override
	public void removeListener(OnRecordStateChangedListener listener) {
		synchronized (mOnRecordStateChangedListeners) {
			Iterator<WeakReference<OnRecordStateChangedListener>> iterator = mOnRecordStateChangedListeners
					.iterator();
			while (iterator.hasNext()) {
				WeakReference<OnRecordStateChangedListener> l = iterator.next();
				if (l.get() == null) {
					iterator.remove();
				} else if (l.get() == listener) {
					iterator.remove();
					break;
				}
			}
		}
	}

	/**
	 * stop() ends any current recording and playback first. If newRecordHandler throws,
	 * mRecordHandler still holds the previous, now stopped handler; if startRecord throws, the new
	 * handler is already assigned. In either case false is returned.
	 */
	@Override
	public boolean startRecord(RecordParams params) {
		LogUtil.stack(TAG, "startRecord");
		boolean result = false;
		stop();

		try {
			mRecordHandler = getRecordModel().newRecordHandler(params.quality);
			mRecordHandler.addListener(this);
			result = mRecordHandler.startRecord(params);
		} catch (FileException e) {
			// Only this exact message maps to SDCARD_ACCESS_ERROR; any other FileException is
			// reported as NO_SPACE_ERROR.
			if ("Sdcard is not writeble".equals(e.getMessage())) {
				onRecordStateChanged(IRecord.STATE_ERROR, Error.SDCARD_ACCESS_ERROR);
			} else {
				onRecordStateChanged(IRecord.STATE_ERROR, Error.NO_SPACE_ERROR);
			}
		}
		return result;
	}

	/**
	 * Hands the current call-interrupt flag to the handler before stopping. The notification is
	 * cancelled even when there is no handler, and the result is false in that case.
	 */
	@Override
	public boolean stopRecord() {
		LogUtil.stack(TAG, "stopRecord");
		boolean ret = false;
		if (mRecordHandler != null) {
			mRecordHandler.setTelephoneEnterFlag(m_IsTelephoneEnterFlag);
			ret = mRecordHandler.stopRecord();
		}
		cancelNotification();
		return ret;
	}

	/**
	 * Leaves foreground while paused; the phone listener calls this when a call interrupts a
	 * recording.
	 */
	@Override
	public boolean pauseRecord() {
		LogUtil.stack(TAG, "pauseRecord");
		boolean ret = false;
		if (mRecordHandler != null) {
			ret = mRecordHandler.pauseRecord();
		}
		cancelNotification();
		return ret;
	}

	/**
	 * Rewrites the content intent with recorderState 1 but does not call startForeground, so the
	 * notification reappears only when showNotification runs.
	 */
	@Override
	public boolean resumeRecord() {
		LogUtil.stack(TAG, "resumeRecord");
		Intent clickIntent = new Intent(getApplicationContext(),
				SoundRecorder.class);
		clickIntent.putExtra("recorderState", 1);
		mNotification.contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, clickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		boolean ret = false;
		if (mRecordHandler != null) {
			ret = mRecordHandler.resumeRecord();
		}
		return ret;
	}

	@Override
	public RecordController getRecordController() {
		return mRecordHandler;
	}


	/**
	 * Stops only the current playback, not a recording. A new handler is created for each file and
	 * this service is registered as its listener.
	 */
	@Override
	public boolean startPlay(PlayParams params) {
		LogUtil.stack(TAG, "startPlay");
		stopPlay();
		mPlayHandler = getPlayModel().newPlayHandler(params.file);
		mPlayHandler.addListener(this);
		return mPlayHandler.startPlay(params);
	}

	@Override
	public boolean stopPlay() {
		LogUtil.stack(TAG, "stopPlay");
		boolean ret = false;
		if (mPlayHandler != null) {
			ret = mPlayHandler.stopPlay();
		}
		return ret;
	}

	@Override
	public boolean pausePlay() {
		LogUtil.stack(TAG, "pausePlay");
		boolean ret = false;
		if (mPlayHandler != null) {
			ret = mPlayHandler.pausePlay();
		}
		return ret;
	}

	@Override
	public boolean resumePlay() {
		LogUtil.stack(TAG, "resumePlay");
		boolean ret = false;
		if (mPlayHandler != null) {
			ret = mPlayHandler.resumePlay();
		}
		return ret;
	}

	@Override
	public void addListener(OnPlayStateChangedListener listener) {
		synchronized (mOnPlayStateChangedListeners) {
			removeListener(listener);
			mOnPlayStateChangedListeners
					.add(new WeakReference<OnPlayStateChangedListener>(listener));
		}
	}

	@Override
	public void removeListener(OnPlayStateChangedListener listener) {
		synchronized (mOnPlayStateChangedListeners) {
			Iterator<WeakReference<OnPlayStateChangedListener>> iterator = mOnPlayStateChangedListeners
					.iterator();
			while (iterator.hasNext()) {
				WeakReference<OnPlayStateChangedListener> l = iterator.next();
				if (l.get() == null) {
					iterator.remove();
				} else if (l.get() == listener) {
					iterator.remove();
					break;
				}
			}
		}
	}

	/**
	 * Does nothing and returns false when no playback handler exists; the same pattern holds for
	 * changeMode below.
	 */
	@Override
	public boolean seekTo(long millsecond) {
		LogUtil.stack(TAG, "seekTo");
		boolean ret = false;
		if (mPlayHandler != null) {
			ret = mPlayHandler.seekTo(millsecond);
		}
		return ret;
	}

	@Override
	public boolean changeMode(int mode) {
		LogUtil.stack(TAG, "changeMode");
		boolean ret = false;
		if (mPlayHandler != null) {
			ret = mPlayHandler.changeMode(mode);
		}
		return ret;
	}

	@Override
	public PlayController getPlayController() {
		return mPlayHandler;
	}

	/**
	 * Same once-only registration by identity as addListener.
	 */
	@Override
	public void startWatchingAudioDir(AudioDirObserver observer) {
		synchronized (mAudioDirObservers) {
			stopWatchingAudioDir(observer);
			mAudioDirObservers.add(new WeakReference<AudioDirObserver>(observer));
		}
	}

	@Override
	public void stopWatchingAudioDir(AudioDirObserver observer) {
		synchronized (mAudioDirObservers) {
			Iterator<WeakReference<AudioDirObserver>> iterator = mAudioDirObservers
					.iterator();
			while (iterator.hasNext()) {
				WeakReference<AudioDirObserver> l = iterator.next();
				if (l.get() == null) {
					iterator.remove();
				} else if (l.get() == observer) {
					iterator.remove();
					break;
				}
			}
		}
	}

	/**
	 * Record is stopped before play; callers rely on this to clear both handlers' activity before
	 * starting something new.
	 */
	private void stop() {
		stopRecord();
		stopPlay();
	}

	private RecordModel getRecordModel() {
		return ModelFactory.getRecordModel(getApplicationContext());
	}

	private PlayModel getPlayModel() {
		return ModelFactory.getPlayModel(getApplicationContext());
	}

	/**
	 * Copies live listeners under the lock and calls them after releasing it, so a listener may
	 * add or remove listeners without a ConcurrentModificationException or a deadlock. Also called
	 * directly by startRecord's catch block and by AudioBinder.startRecord.
	 */
	@Override
	public void onRecordStateChanged(int state, int attach) {
		LogUtil.stack(TAG, "onRecordStateChanged:" + state);

		List<OnRecordStateChangedListener> list = new ArrayList<IRecord.OnRecordStateChangedListener>();
		synchronized (mOnRecordStateChangedListeners) {
			LogUtil.stack(TAG,
					"listener count:" + mOnRecordStateChangedListeners.size());
			Iterator<WeakReference<OnRecordStateChangedListener>> iterator = mOnRecordStateChangedListeners
					.iterator();
			while (iterator.hasNext()) {
				WeakReference<OnRecordStateChangedListener> l = iterator.next();
				OnRecordStateChangedListener listener = l.get();
				if (listener == null) {
					iterator.remove();
				} else {
					list.add(listener);
				}

			}
			LogUtil.stack(TAG, "valid listener count:" + list.size());
		}

		// No handler yet: the screen's own take failed before it got one (startRecord's catch).
		if (mRecordHandler == null || mRecordHandler.getScene() == RecordScene.SELF) {
			for (OnRecordStateChangedListener listener : list) {
				listener.onRecordStateChanged(state, attach);
			}
		} else {
			notifyRemoteClientRecordState(state, attach);
		}
	}

	/**
	 * Play events always go to in-app listeners; unlike record events, they have no remote route.
	 */
	@Override
	public void onPlayStateChanged(int state, int attach) {
		List<OnPlayStateChangedListener> list = new ArrayList<OnPlayStateChangedListener>();
		synchronized (mOnPlayStateChangedListeners) {
			LogUtil.stack(TAG,
					"listener count:" + mOnPlayStateChangedListeners.size());
			Iterator<WeakReference<OnPlayStateChangedListener>> iterator = mOnPlayStateChangedListeners
					.iterator();
			while (iterator.hasNext()) {
				WeakReference<OnPlayStateChangedListener> l = iterator.next();
				OnPlayStateChangedListener listener = l.get();
				if (listener == null) {
					iterator.remove();
				} else {
					list.add(listener);
				}
			}

			LogUtil.stack(TAG, "valid listener count:" + list.size());
		}

		for (OnPlayStateChangedListener listener : list) {
			listener.onPlayStateChanged(state, attach);
		}

	}

	/**
	 * Runs on the FileObserver thread, using the same snapshot-then-call pattern as the state
	 * listeners.
	 */
	public void notifyAudioDirObserverEvent(int event, String path) {
		List<IService.AudioDirObserver> list = new ArrayList<IService.AudioDirObserver>();
		synchronized (mAudioDirObservers) {
			Iterator<WeakReference<AudioDirObserver>> iterator = mAudioDirObservers
					.iterator();
			while (iterator.hasNext()) {
				WeakReference<AudioDirObserver> l = iterator.next();
				AudioDirObserver listener = l.get();
				if (listener == null) {
					iterator.remove();
				} else {
					list.add(listener);
				}
			}
		}

		for (IService.AudioDirObserver listener : list) {
			listener.onEvent(event, path);
		}
	}

	/**
	 * Its methods run on binder threads for remote callers; getService returns the instance to
	 * callers in the same process.
	 */
	public class AudioBinder extends IRecorder.Stub {

		public AudioService getService() {
			return AudioService.this;
		}

		@Override
		public void startRecord(int scene, RecordConfig config,
				IRecordCallback callback) throws RemoteException {
			// Before the handler is replaced, an unsaved own-scene recording (no media DB URI) is
			// saved. Because mRecordHandler is still SELF at that point, the SAVED or ERROR event
			// routes to the in-app listeners and not to the new remote callback.
			stop();

			if (mRecordHandler != null
					&& mRecordHandler.getScene() == RecordScene.SELF
					&& mRecordHandler.getMediaDbUri() == null) {
				if (mRecordHandler.saveRecord() == null) {
					AudioService.this.onRecordStateChanged(IRecord.STATE_ERROR, Error.SAVE_ERROR);
				} else {
					AudioService.this.onRecordStateChanged(IRecord.STATE_SAVED, 0);
				}
			}
			mRemoteCallback = callback;
			RecordScene recordScene = RecordScene.OTHERS;
			// Scene 1 selects a call handler; any other value, such as 0 or 2, selects an
			// OTHERS-scene handler.
			if (scene == 1) {
				recordScene = RecordScene.CALL;
			}
			// Quality is passed as 0, and the file suffix is taken from the requested path.
			com.lenovo.recorder.model.bean.RecordConfig recordConfig = new com.lenovo.recorder.model.bean.RecordConfig(
					config.sampleRate, config.bitRate, config.channel,
					0,
					FileUtil.getFileSuffix(config.filePath), config.format,
					config.encoder, config.mimeType);

			RecordParams params = new RecordParams();
			params.quality = recordConfig.quality;

			RecordModel.RecordHandler h;
			if (recordScene == RecordScene.CALL) {
				h = getRecordModel().newCallRecordHandler(recordConfig,
						config.filePath);
			} else {
				h = getRecordModel().newSceneRecordHandler(recordConfig,
						config.filePath, recordScene);
			}

			mRecordHandler = h;
			mRecordHandler.addListener(AudioService.this);
			// The boolean result is ignored; the remote client learns of failure only through
			// state events sent to its callback.
			mRecordHandler.startRecord(params);
		}

		@Override
		public void stopRecord() throws RemoteException {
			// Clearing the flag makes the coming COMPLETE event save the file.
			mRemoteAband = false;
			AudioService.this.stopRecord();
		}

		@Override
		public void resumeRecord() throws RemoteException {
			AudioService.this.resumeRecord();
		}

		@Override
		public void pauseRecord() throws RemoteException {
			AudioService.this.pauseRecord();
		}

		@Override
		public void abandRecord() throws RemoteException {
			// Setting the flag makes the coming COMPLETE event report ABAND without saving.
			mRemoteAband = true;
			AudioService.this.stopRecord();
		}
	}

	/**
	 * Drops the event when no remote callback exists. For COMPLETE without abandon, the client
	 * receives COMPLETE with 0, then SAVED with 0 if saveRecord returns non-null, or ERROR with
	 * SAVE_ERROR if it returns null. For COMPLETE after abandon, it receives only ABAND with 0.
	 * For ERROR, the attach value is unboxed as the error code. Other states are passed through
	 * with code 0.
	 */
	private void notifyRemoteClientRecordState(int state, Object attach) {
		if (mRemoteCallback != null) {
			try {
				int errorCode = 0;
				switch (state) {
				case IRecord.STATE_COMPLETE:
					if (mRemoteAband) {
						state = IRecord.STATE_ABAND;
					} else {

						try {
							// A failure of this first call is swallowed so the save below still
							// happens.
							mRemoteCallback.onRecordStateChanged(IRecord.STATE_COMPLETE, 0);
						} catch (RemoteException e) {
						}

						if (getRecordController().saveRecord() != null) {
							state = IRecord.STATE_SAVED;
						} else {
							state = IRecord.STATE_ERROR;
							errorCode = Error.SAVE_ERROR;
						}

					}
					mRemoteAband = false;
					break;
				case IRecord.STATE_ERROR:
					if (attach != null) {
						errorCode = (Integer) attach;
					}
					break;
				default:
					break;
				}

				mRemoteCallback.onRecordStateChanged(state, errorCode);
			} catch (RemoteException e) {
				LogUtil.error(TAG, "notifyRemoteClientRecordState", e);
			}
		}
	}
	
	
	
	/**
	 * Set when a call interrupts an active recording, consumed on idle, passed to the handler on
	 * stop, and read by showNotification.
	 */
	private boolean m_IsTelephoneEnterFlag = false;
	/**
	 * False when the pause came from a call and true after a screen-off save or
	 * setActivePauseByUser(true). The auto-resume on call end runs only while it is false.
	 */
	private boolean m_IsActivePauseByUser = false;
	/**
	 * Compares the package of the top activity in the most recent running task against two
	 * recorder package names. Returns false when no task info is returned.
	 */
	private boolean isRecorderUI() {
	    ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	      
	   
    	    List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1); 
    	     
    	    if ((rti != null) && (rti.size() > 0))
    	    {
    	       
	        String appName = rti.get(0).topActivity.getPackageName();
	   
	      
	        boolean isRecorderPackage = false;
	        if (appName.equals("com.lenovo.recorder")
	                || appName.equals("com.android.soundrecorder")) 
	            isRecorderPackage = true;
	       
	        
	       return isRecorderPackage;
    	    }
    	    else 
    	    {
    		return false;
    	    }    	
	}

	/**
	 * Acts only on screen-off and only for a paused recording. It marks the pause as user-made so
	 * a later call end will not resume, then stops and saves; an active recording is left running.
	 */
	@Override
	public void onScreenStateChange(boolean isOn) {
		
		   if (!isOn) {
				if (getRecordController() != null && getRecordController().getState() == IRecord.STATE_PAUSE) {
				        m_IsTelephoneEnterFlag = false;
					m_IsActivePauseByUser = true;
					stopRecord();
					getRecordController().saveRecord();
				}
			}
		
	}
	
	
	
	/**
	 * Reads the handler's flag, not m_IsTelephoneEnterFlag.
	 */
	@Override
	public boolean getIsTelPhoneEnterFlag() {
		return mRecordHandler.getIsTelPhoneEnterFlag();
	}

	@Override
	public void setIsTelPhoneEnterFlag(boolean isEnterFlag) {
		 // The service flag is cleared whatever the argument is; only the handler receives
		 // isEnterFlag.
		 m_IsTelephoneEnterFlag = false;
		 mRecordHandler.setIsTelPhoneEnterFlag(isEnterFlag);
	}

	@Override
	public void setActivePauseByUser(boolean isActivePauseByUser) {
		 m_IsActivePauseByUser = isActivePauseByUser;
	}
	
	TelephonyManager mTelephonyManager;
	private MyPhoneStateListener mPhoneStateListener;
	/**
	 * Ringing or off-hook pauses an active recording, marks it as call-paused and pauses playing
	 * audio. Idle either resumes straight away or, if the recorder is not in front or the keyguard
	 * is up, posts the notification so the user can return to the paused recording.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	            
        
	           Log.i("normal", "normal--state: "+state+"--isRecorderUI(): "+isRecorderUI());
	           Log.i("normal", "normal--!m_IsActivePauseByUser: "+!m_IsActivePauseByUser+"--m_IsTelephoneEnterFlag: "+m_IsTelephoneEnterFlag);
	           
	           
		    switch (state) {
		    // Ringing and off-hook share one branch, so answering a ringing call runs it twice;
		    // the second run finds the recording already paused and leaves the flags as they are.
		    case TelephonyManager.CALL_STATE_OFFHOOK:	
		    case TelephonyManager.CALL_STATE_RINGING:
		   if (mRecordHandler != null) {			   
		if (mRecordHandler.getState() == IRecord.STATE_RECORDING) {		
                             m_IsActivePauseByUser = false;
                             m_IsTelephoneEnterFlag = true;
		    	     pauseRecord();
		    }
		   }

		    if (mPlayHandler != null) {
		    	      if (mPlayHandler.getState() == IPlay.STATE_PLAYING)
		    	      {
			          pausePlay();
		    	      }
		   }
		     break;
		    case TelephonyManager.CALL_STATE_IDLE:

			 if ((!m_IsActivePauseByUser) && (isRecorderUI()) && (!mKeyguardManager.inKeyguardRestrictedInputMode()))  //如果录音不是用户暂停的，当前界面是录音机界面 且没有锁屏，那么则开始录音
			 {
			    		resumeRecord() ;
		         }
			 else 
			 {
				 // A pause the user made stays silent. A call pause gets the notification once,
				 // and clearing the flag keeps a later idle event from posting it again.
				 if (!m_IsActivePauseByUser)
				 {
				    if (m_IsTelephoneEnterFlag)
				    {
					  showNotification();
					  m_IsTelephoneEnterFlag = false;
				    }
				 }
			 }
				
			
		    	break; 
		    }
		    super.onCallStateChanged(state, incomingNumber);		
		}

		
		
		
		
	    
	}
}
