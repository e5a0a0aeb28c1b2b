/*
 * Drives the recorder's main screen: a list of saved recordings loaded through a LoaderManager, a
 * record button that starts, pauses, resumes and saves a recording through getRecord(), and an
 * inline player panel for a chosen row built on Player and getPlay(). Record and play changes
 * arrive at two listener objects, which store the new value in mRecordState or mPlayState, adjust
 * buttons and the level view, and call update(). update() dispatches on mRecordState to one of six
 * update methods on a UI task. Most transitions are animators that reach the public setters
 * setRecordTranslate, setItemClickAnimation and setRecordClickAnimation by property name, while a
 * multi-select action mode handles rename, share and delete. onCreate must run parseIntent first,
 * because mRecordDetail is read by recording, saving and finishing.
 */
package com.lenovo.recorder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.common.util.CallUtil;
import com.lenovo.common.util.FileUtil;
import com.lenovo.common.util.LenovoSystemUtil;
import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.Prefs;
import com.lenovo.common.util.RemainingTimeCalculator;
import com.lenovo.common.util.ToastUtil;
import com.lenovo.common.util.UiTaskExcutor;
import com.lenovo.recorder.R;
import com.lenovo.recorder.app.AppDir;
import com.lenovo.recorder.app.IPlay;
import com.lenovo.recorder.app.IRecord;
import com.lenovo.recorder.app.IService;
import com.lenovo.recorder.model.AudioModel;
import com.lenovo.recorder.model.ModelFactory;
import com.lenovo.recorder.model.bean.Audio;
import com.lenovo.recorder.ui.audiolist.AdapterCallback;
import com.lenovo.recorder.ui.audiolist.AudioListAdapter;
import com.lenovo.recorder.ui.audiolist.AudioLoader;
import com.lenovo.recorder.ui.audiolist.RecordListView;
import com.lenovo.recorder.ui.record.RecordTimer;
import com.lenovo.recorder.ui.widget.Player;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;

import lenovo.app.ActionModeBackgroundHelper;
import lenovo.app.ActionModeListItemEntry;
import lenovo.app.ActionModeMenuPopupWindow;
import lenovo.support.design.widget.FloatingActionButton;

/**
 * The Callback type parameter is the host interface returned by getCallback(). Implementing
 * LoaderCallbacks lets this segment receive AudioLoader results for loader id 0.
 */
public class MainActivitySegment extends ActivitySegment<MainActivitySegment.Callback>
		implements LoaderManager.LoaderCallbacks<ArrayList<Audio>> {

	/**
	 * Values for mState, the list interaction mode. Elsewhere the code also writes the literals 1
	 * and 4 for these, and the list view is given 2 while the action mode is open.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_SHOW_DELETE = 1;
	public static final int STATE_SHOW_DROP = 4;
	private static final String TAG = "MainActivitySegment";
	/**
	 * what codes posted to uiHandlerHandler. Its handleMessage acts on 103, 104 and 106 and does
	 * nothing for any other code.
	 */
	private static final byte MESSAGE_UPDATE_UI = 103;
	private static final byte MESSAGE_EMPTY_DATA = 104;
	private static final byte MESSAGE_LOAD_DATA = 105;
	private static final byte MESSAGE_RENAME_LOAD = 106;
	/**
	 * Bundle key under which onLoadFinished tells the handler whether the empty-list text should
	 * be shown.
	 */
	private static final String MESSAGE_TEXT_VISABLE = "visable";
	@InjectView(id = R.id.history)
	public RecordListView mListView;
	/**
	 * Null until setListMenuItem stores an item. showListMenuItem reports true only while it is
	 * still null.
	 */
	public MenuItem editRecordMenu;
	@InjectView(id = R.id.db_view)
	private VoiceDBView mVoiceDBView;
	/**
	 * The click attribute names a method of this class as a string. Renaming onClickRecord,
	 * onHornTypeChange, onClickRestartRecord, onClickStopButton, onItemRecordPlay or stopPlay
	 * means changing the matching string too.
	 */
	@InjectView(click = "onClickRecord", id = R.id.recordButton)
	private FloatingActionButton mRecordButton;
	@InjectView(id = R.id.recordOverlay)
	private View mRecordOverLayout;
	@InjectView(id = R.id.listviewEmptyText)
	private TextView mEmptyText;
	@InjectView(id = R.id.playProgressLayout)
	private View mPlayLayout;
	@InjectView(click = "onHornTypeChange", id = R.id.horn_type)
	private ImageView mHornType;
	@InjectView(id = R.id.action_bar_mask)
	private View mActionBarMask;
	private boolean mVisiable = true;
	private boolean mFromOtherModule = false;
	/**
	 * Current list mode, one of the STATE_ values. It is copied into the adapter with setState or
	 * setListState and into the list view with setState at the points where it changes.
	 */
	private int mState = STATE_NORMAL;
	/**
	 * Row whose drop view is open in STATE_SHOW_DROP mode, or -1 when none. onListItemClick
	 * compares a tap against it to decide whether to close that row or move the drop view.
	 */
	private int mInitPositon = -1;
	@InjectView(id = R.id.reocrd_name)
	private TextView mCurRecordName;
	@InjectView(click = "onClickRestartRecord", id = R.id.pause_btn)
	private ImageButton mRecordPauseBtn;
	@InjectView(click = "onClickStopButton", id = R.id.saveButton)
	private ImageButton mStopButton;
	@InjectView(id = R.id.play_layout)
	private LinearLayout mPlayExecuteLayout;
	@InjectView(id = R.id.execute_layout)
	private LinearLayout mRecordExecuteLayout;
	@InjectView(id = R.id.record_play_seek_bar)
	private SeekBar mRecordPlaySeekBar;
	@InjectView(id = R.id.timeLayout)
	public LinearLayout mTimeLayout;
	/**
	 * Record state as last reported. update() routes 0 to idle, 1 to recording, 2 to paused, 3 to
	 * completed, 4 to error and 5 to saved handling. startRecord pauses in state 1 and resumes in
	 * state 2.
	 */
	public int mRecordState = 0;
	@InjectView(id = R.id.big_time)
	private TextView mBigTime;
	private AudioListAdapter mListAdapter;
	/**
	 * Set by onClickRecord and cleared by recordSaveAnimation. recordBtnAddAnimation and
	 * shrinkAnimationEnd read it to choose the direction of the button move.
	 */
	private boolean mIsRecording;
	/**
	 * Set by editMode and cleared in onDestroyActionMode. While set, onClickRecord returns at once
	 * and item taps toggle checks instead of opening playback.
	 */
	private boolean mIsActionMode;
	/**
	 * After initTranslateLengths, [0] holds the horizontal distance in pixels from the record
	 * button to its centred spot, and [1] holds half a list item height. It stays null until the
	 * window first gains focus, so the record button animations need that to have happened.
	 */
	private int[] mRecordTranslateLengths;
	private int mRecordItemHeight;
	private int mTimeLayoutHeight;
	private int mScreenWidth;
	/**
	 * Byte limit for a new file name. createRenameDialog sets it before getLengthFilter builds a
	 * filter from it.
	 */
	private int mFileNameMaxLen;
	@InjectView(click = "onItemRecordPlay", id = R.id.play_pause_btn)
	private ImageButton mPlayPauseBtn;
	@InjectView(id = R.id.playEndTime)
	private TextView mPlayEndTimeView;
	@InjectView(id = R.id.playProgressbar)
	private SeekBar mPlaySeekBar;
	@InjectView(click = "stopPlay", id = R.id.play_stop_btn)
	private ImageButton mPlayStopBtn;
	/**
	 * Non-null only while a playback exists. The play listener destroys and clears it on states 13
	 * and 14, and stopPlay and onHeadSetChange read it.
	 */
	private Player mPlayer;
	@InjectView(id = R.id.playStartTime)
	private TextView mPlayStartTimeView;
	@InjectView(id = R.id.timerView)
	private TextView mTimeView;
	/**
	 * Created in onCreate before update(0), because every update method calls into it.
	 */
	private RecordTimer mRecordTimer;
	/**
	 * Play state as last reported. It starts at 10, for which the play listener's switch has no
	 * branch. isRecordPlaying and isPlayPause read 11 and 12.
	 */
	private int mPlayState = 10;
	private boolean mIsCalling;
	/**
	 * Watches the record directory so that rows disappear when their files are moved away or
	 * deleted outside this screen.
	 */
	private IService.AudioDirObserver mAudioDirObserver = new IService.AudioDirObserver() {
		@Override
		public void onEvent(int event, String path) {
			// Only moves out of the directory and deletions are acted on. Every other event falls
			// through the switch.
			switch (event) {
				case FileObserver.MOVED_FROM:
				case FileObserver.DELETE:
					// The event path is relative to the watched directory, so the full path is
					// rebuilt under the record dir. The row is removed only if nothing exists at
					// that path any more.
					final String filePath = getAppDir().getAbsoluteDir(AppDir.Dir.RECORD) + "/" + path;
					if (!FileUtil.fileExist(filePath) && mListAdapter != null) {
						// FileObserver delivers events on a background thread, so the model and
						// adapter updates are posted to the UI thread. The adapter null check
						// skips events that arrive before the first load has finished.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								getAudioModel().deleteAudioByPath(filePath);
								mListAdapter.deleteFile(filePath);
							}
						});
					}
					break;
			}
		}
	};
	/**
	 * Created without a Looper argument, so it runs messages on the looper of the thread that
	 * builds this segment. Posting lets list refreshes run after the current click or load
	 * callback returns.
	 */
	private Handler uiHandlerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After a delete: leave check mode, clear the adapter's delete marks, uncheck every
			// row, then reload from the loader.
			if (msg.what == MESSAGE_UPDATE_UI) {
				cancelCheckBoxSelected();
				mListAdapter.clearDeleteNotes();
				setAudiosChecked(false);
				loadAudios();
				mListAdapter.notifyDataSetChanged();
			} else if (msg.what == MESSAGE_RENAME_LOAD) {
				loadAudios();
				mListAdapter.notifyDataSetChanged();
			} else if (msg.what == MESSAGE_EMPTY_DATA) {
				boolean messageVisible = msg.getData().getBoolean(MESSAGE_TEXT_VISABLE);
				if (messageVisible) {
					mEmptyText.setVisibility(View.VISIBLE);
				} else {
					mEmptyText.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Receives record state changes from getRecord() and from this class's own calls. It keeps
	 * mRecordState current and always ends by calling update(attach).
	 */
	private IRecord.OnRecordStateChangedListener mOnRecordStateChangedListener = new IRecord.OnRecordStateChangedListener() {
		@Override
		public void onRecordStateChanged(int state, int attach) {
			LogUtil.stack(TAG, "onRecordStateChanged:" + state + "--" + attach);
			Log.i("weather", "weather--mRecordState: " + mRecordState + "--state: " + state + "--attach: " + attach);
			// The state is stored before the switch so that update(attach) dispatches on it. Case
			// 3 may overwrite it with 5.
			mRecordState = state;
			switch (state) {
			// In states 1 and 2 list taps are disabled. The pause button shows R.drawable.pause in
			// state 1 and R.drawable.restart in state 2, matching what startRecord does on the
			// next tap.
			case 1:
				mListAdapter.changeListViewEnable(false);
				mRecordPauseBtn.setImageResource(R.drawable.pause);
				mVoiceDBView.updateRecordState(1);
				break;
			case 2:
				mListAdapter.changeListViewEnable(false);
				mRecordPauseBtn.setImageResource(R.drawable.restart);
				mVoiceDBView.updateRecordState(2);
				break;
			case 3:
				mListAdapter.changeListViewEnable(true);
				mVoiceDBView.updateRecordState(0);
				recordSaveAnimation();
				// Any attach other than 103 turns the completion into the saved state, so update()
				// runs updateRecordSaved. With 103 the state stays 3, and updateRecordCompleted
				// may finish the activity for an external caller. Example: onRecordStateChanged(3,
				// 0) leaves mRecordState at 5.
				if (attach != 103) {
					mRecordState = 5;
				}
				getCallback().onListChange();
				// The saved toast is skipped when another app asked for the recording.
				if (mRecordDetail == null || !mRecordDetail.fromOtherApp) {
					ToastUtil.show(getActivity(), getString(R.string.record_saved_file_reminder));
				}
				getRecord().cancelNotification();
				break;
			case 4:
				mListAdapter.changeListViewEnable(true);
				mVoiceDBView.updateRecordState(0);
				break;
			}
			// States 0 and 5 and any other value skip the switch and only trigger the update.
			update(attach);
		}

		// Level values below 30 are dropped. Others are lowered by 20 and divided by 100, so 70
		// becomes 0.5f for the level view.
		@Override
		public void updateDb(Double db) {
			Log.i(TAG, "mOnRecordStateChangedListener updateDb mDb = " + db);
			if (!(db < 30)) {
				db = db - 20;
				if (mVoiceDBView != null) {
					mVoiceDBView.setDBValue((float) (db / 100));
				}
			}

		}
	};
	/**
	 * Receives play state changes from the Player and from this class's own calls. It keeps
	 * mPlayState current and adjusts the panel and the list.
	 */
	private IPlay.OnPlayStateChangedListener mOnPlayStateChangedListener = new IPlay.OnPlayStateChangedListener() {
		@Override
		public void onPlayStateChanged(int state, int attach) {
			if (mPlayer == null) {
				return;
			}
			LogUtil.stack(TAG, "onPlayStateChanged:" + state + "--" + attach);
			// A repeated report of the current state is ignored. Reporting 10 from stopPlay only
			// records the value, because the switch has no branch for it.
			if (mPlayState == state) {
				return;
			}
			mPlayState = state;
			boolean mResult = false;
			switch (state) {
			case 11:
				mPlayPauseBtn.setImageResource(R.drawable.pause);
				mListAdapter.changeRecordState(mCurrentPlayPosition, 11);
				mVoiceDBView.updateRecordState(1);
				mListAdapter.changeListViewEnable(false);
				break;
			case 12:
				mListAdapter.changeListViewEnable(false);
				mPlayPauseBtn.setImageResource(R.drawable.playing);
				// The level view switches to its paused display only if the adapter accepted the
				// row state change. Otherwise it is reset to 0.
				mResult = mListAdapter.changeRecordState(mCurrentPlayPosition, 12);
				if (mResult) {
					mVoiceDBView.updateRecordState(2);
				} else {
					mVoiceDBView.updateRecordState(0);
				}
				break;
			// On 13 and 14 list taps are restored, the panel slides closed and the Player is
			// released. With mPlayer null, later reports return early at the top.
			case 13:
				mPlayPauseBtn.setImageResource(R.drawable.pause);
				mListAdapter.changeListViewEnable(true);
				recordItemClickAnimation(false);
				mVoiceDBView.updateRecordState(0);
				mPlayer.destroy();
				mPlayer = null;
				break;
			case 14:
				mListAdapter.changeListViewEnable(true);
				recordItemClickAnimation(false);
				mVoiceDBView.updateRecordState(0);
				mPlayer.destroy();
				mPlayer = null;
				// With attach 11 the recording is also stopped. If stopRecord reports failure, the
				// record listener gets state 4 with attach 11, which updateRecordError turns into
				// a message.
				if (attach == 11) {
					 if (!getRecord().stopRecord()) {
						 mOnRecordStateChangedListener.onRecordStateChanged(4, 11);
					 }
				}
				break;
			}
		}

		// Outside state 11 the level view is forced to its paused display. In state 11 the value
		// is passed on unscaled, unlike in the record listener.
		@Override
		public void updateDb(double db) {
			if (mPlayState != 11) {
				mVoiceDBView.updateRecordState(2);
			} else {
				if (mVoiceDBView != null) {
					mVoiceDBView.setDBValue((float) db);
				}
			}
		}
	};
	/**
	 * True only when every row is checked and at least one row is. Set in notifyAudioChecked.
	 */
	private boolean mSelAll;
	private IPlay.PhoneCallStateChangedListener mCallStateChangedListener = new IPlay.PhoneCallStateChangedListener() {
		@Override
		public void onCallStateChanged(int state) {
			// Any call state other than idle counts as a call. The speaker/earpiece toggle is
			// refreshed only while the play panel is visible.
			mIsCalling = state != TelephonyManager.CALL_STATE_IDLE;
			if (mPlayExecuteLayout.getVisibility() == View.VISIBLE) {
				changeHornTypeImage();
			}
		}
	};

	/**
	 * Running number used for default recording names. onCreate reads it from the prefs key
	 * Sound_Recorder_Name, and startRecord and updateRecordError write it back.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Adapter row being played in the panel, or -1 for none. onItemRecordPlay returns early for -1
	 * or for an index past the end of the list.
	 */
	private int mCurrentPlayPosition = -1;
	/**
	 * Stores the chosen index under QUALITY_SELECT_INDEX, in the same prefs file parseIntent
	 * reads, so the choice carries over to later launches. The live params take the new quality at
	 * once.
	 */
	private DialogInterface.OnClickListener qulityChoicerListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mRecordDetail.params.quality = getQuality(which);
			getEditor().putInt(QUALITY_SELECT_INDEX, which).commit();
		}
	};
	private RemainingTimeCalculator mRemainingTimeCalculator;

	private void changeHornTypeImage() {
		boolean tranlFlag = LenovoSystemUtil.isHeadSetPlugin(getActivity()) || mIsCalling;
		// The icon follows the stored audio mode: MODE_NORMAL shows the speaker image and any
		// other mode shows the earpiece image.
		int res = isSpeakerMode() ? R.drawable.record_speaker : R.drawable.record_ear;
		mHornType.setImageResource(res);
		// With a headset plugged in or a call active, the toggle is dimmed to 0.6 and disabled,
		// matching onHornTypeChange, which ignores taps in that case.
		if (tranlFlag) {
			mHornType.setAlpha(0.6f);
			mHornType.setEnabled(false);
		} else {
			mHornType.setAlpha(1.0f);
			mHornType.setEnabled(true);
		}
	}

	private void recordOverlayAnimation(final boolean isOpen) {
		setViewVisibility(mRecordOverLayout, View.VISIBLE);
		float startY = isOpen ? 0 : 1;
		// Slides the overlay open (0 to 1) or closed (1 to 0) in 250 ms. The name
		// RecordClickAnimation reaches the public setter setRecordClickAnimation by reflection.
		ObjectAnimator animator =
				ObjectAnimator.ofFloat(this, "RecordClickAnimation", startY, isOpen ? 1 : 0);
		animator.setDuration(250);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// A closed overlay ends at -mRecordItemHeight, so the first check hides it. The
				// second check hides it on close regardless of where it ended, for instance when
				// mRecordItemHeight is 0.
				if (mRecordOverLayout.getTranslationY() != 0) {
					setViewVisibility(mRecordOverLayout, View.GONE);
				}
				if (!isOpen) {
					mRecordOverLayout.setVisibility(View.GONE);
				}
			}
		});
		animator.start();
	}

	/**
	 * Hides the time layout first, then drives setTimeLayoutAnimation on each frame. Only at the
	 * end are the time layout and record button both made visible (show) or gone (hide).
	 */
	private void recordTimeLayoutAnimation(final boolean isShow) {
		setViewVisibility(mTimeLayout, View.GONE);
		float startF = isShow ? 0 : 1;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(startF, isShow ? 1 : 0);
		valueAnimator.setDuration(250);
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mTimeLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
				mRecordButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setTimeLayoutAnimation(isShow, (Float) animation.getAnimatedValue());
			}
		});
		valueAnimator.start();
	}

	/**
	 * The list's topMargin is changed relative to its current value on every frame rather than set
	 * from the fraction, so the clamps to 0 and mTimeLayoutHeight are what stop it. Example
	 * showing with height 100 and fraction 0.3: the layout sits at Y -70 with alpha 0.3, and the
	 * margin grows by 30, capped at 100.
	 */
	public void setTimeLayoutAnimation(boolean show, float fraction) {
		int translationY = (int) (mTimeLayoutHeight * fraction);
		mTimeLayout.setTranslationY(-(mTimeLayoutHeight - translationY));
		mTimeLayout.setAlpha(fraction);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mListView.getLayoutParams();
		if (show) {
			layoutParams.topMargin = layoutParams.topMargin + translationY;
			if (layoutParams.topMargin > mTimeLayoutHeight) {
				layoutParams.topMargin = mTimeLayoutHeight;
			}
		} else {
			// When hiding with fraction 0.7, the margin shrinks by 100 - 70 = 30 and is floored at
			// 0.
			layoutParams.topMargin = layoutParams.topMargin - (mTimeLayoutHeight - translationY);
			if (layoutParams.topMargin < 0) {
				layoutParams.topMargin = 0;
			}
		}
		mListView.setLayoutParams(layoutParams);
	}

	/**
	 * Opens or closes the inline play panel for mCurrentPlayPosition. Opening ends by starting
	 * playback.
	 */
	private void recordItemClickAnimation(final boolean isClick) {
		// Opening: refresh the horn icon for the current headset and call state, then show the
		// panel, the seek bar and an opaque mask before the slide starts.
		if (isClick) {
			changeHornTypeImage();
			setViewVisibility(mPlayExecuteLayout, View.VISIBLE);
			setViewVisibility(mRecordPlaySeekBar, View.VISIBLE);
			setViewVisibility(mActionBarMask, View.VISIBLE);
			if (mActionBarMask.getAlpha() != 1) {
				mActionBarMask.setAlpha(1);
			}
		} else {
			// Closing: restore the record button and the big clock, and clear the played row.
			// Because the row is reset to -1 first, setItemClickAnimation compares -1 with the
			// last row during the close.
			setViewVisibility(mRecordButton, View.VISIBLE);
			setViewVisibility(mBigTime, View.VISIBLE);
			setViewVisibility(mTimeLayout, View.GONE);
			mListAdapter.changeRecordState(mCurrentPlayPosition, 10);
			mCurrentPlayPosition = -1;
		}

		float startY = isClick ? 0 : 1;
		// The name itemClickAnimation reaches the public setter setItemClickAnimation by
		// reflection, so that method must stay public and take a float.
		ObjectAnimator animator =
				ObjectAnimator.ofFloat(this, "itemClickAnimation", startY, isClick ? 1 : 0);
		animator.setDuration(300);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// A panel left at a non-zero translation is the closed case, since fraction 0 puts
				// it at -mRecordItemHeight: hide it and return the list to mode 0. Otherwise the
				// panel is open, so the clocks swap and playback starts for the chosen row.
				if (mPlayExecuteLayout.getTranslationY() != 0) {
					setViewVisibility(mPlayExecuteLayout, View.GONE);
					setViewVisibility(mRecordPlaySeekBar, View.GONE);
					mState = 0;
					mListView.setState(mState);
				} else {
					setViewVisibility(mRecordButton, View.GONE);
					setViewVisibility(mBigTime, View.GONE);
					setViewVisibility(mTimeLayout, View.VISIBLE);
					onItemRecordPlay();
					mListView.setSelection(mCurrentPlayPosition);
				}
			}
		});
		animator.start();
	}

	private void setViewVisibility(View view, int visibility) {
		if (view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * Moves the record button between its layout spot (0) and -mRecordTranslateLengths[0] through
	 * setRecordTranslate: towards the centre while mIsRecording is set, back otherwise. Needs
	 * initTranslateLengths to have run.
	 */
	private void recordBtnAddAnimation() {
		if (!mIsRecording) {
			setViewVisibility(mBigTime, View.VISIBLE);
			setViewVisibility(mTimeLayout, View.GONE);
		}
		int startX = mIsRecording ? 0 : -mRecordTranslateLengths[0];
		int endX = mIsRecording ? -mRecordTranslateLengths[0] : 0;
		Log.i(TAG, "recordBtnAddAnimation startX : " + startX + " endX : " + endX);
		// The property name recordTranslate reaches setRecordTranslate(int) by reflection.
		ObjectAnimator animator =
				ObjectAnimator.ofInt(this, "recordTranslate", startX, endX);
		animator.setDuration(250);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Clears the stop guard, so onClickStopButton responds again once this animation
				// has finished.
				mHasClickStop = false;
				// When recording, the button gives way to the execute controls, revealed as a
				// circle from the centre of a list-item-high strip, growing to half the screen
				// width over 500 ms.
				if(mIsRecording){
					mRecordButton.setVisibility(View.GONE);
					mRecordExecuteLayout.setVisibility(View.VISIBLE);
					Animator ani =
							ViewAnimationUtils.createCircularReveal(mRecordExecuteLayout, mScreenWidth / 2, mRecordItemHeight / 2, 0, mScreenWidth / 2);
					ani.setDuration(500);
					ani.start();
					setViewVisibility(mBigTime, View.GONE);
					setViewVisibility(mTimeLayout,View.VISIBLE);
				}
			}
		});
		animator.start();
	}

	/**
	 * At fraction 1 the clock rises by 1.5 item heights, scales to 0.6 wide and two thirds tall,
	 * and fades to 0.5 alpha. At fraction 0 it is left at its normal size and place.
	 */
	private void bigTimeAnimation(float fraction) {
		int translationY = (int) (mRecordItemHeight * fraction);
		mBigTime.setTranslationY(-translationY * 3.0f / 2);
		mBigTime.setScaleX(1 - fraction * 2 / 5.0f);
		mBigTime.setScaleY(1 - fraction / 3.0f);
		mBigTime.setAlpha(1 - fraction / 2.0f);
	}

	/**
	 * Called by reflection from the recordTranslate animator. Y follows X in the ratio [1]/[0],
	 * alpha falls linearly towards 0 at full travel but is held at 0.05, and the big clock gets
	 * the fraction of travel done. Example with [0]=420, [1]=60 and translateX=-210: translateY
	 * 30, alpha 0.5, clock fraction 0.5.
	 */
	public void setRecordTranslate(int translateX) {
		int translateY =
				(int) (-mRecordTranslateLengths[1] * 1.0f / mRecordTranslateLengths[0] * translateX);
		Log.i(TAG, "setRecordTranslate translateX : " + translateX
				+ " translateY : " + translateY
				+ " alpha : " + translateX * 1.0f / mRecordTranslateLengths[0]);
		mRecordButton.setTranslationX(translateX);
		mRecordButton.setTranslationY(translateY);
		float alpha = 1 + translateX * 1.0f / mRecordTranslateLengths[0];
		if (alpha < 0.05f) {
			alpha = 0.05f;
		}
		mRecordButton.setAlpha(alpha);
		mEmptyText.setTranslationY(translateY);
		float mFrac = 0.0f;
		// With a zero travel distance the clock fraction stays 0, so the clock is left unchanged.
		if (mRecordTranslateLengths[0] != 0) {
			mFrac = -translateX * 1.0f / mRecordTranslateLengths[0];
		}
		bigTimeAnimation(mFrac);
	}

	/**
	 * Slides the top visible row up from one item height below while fading it in. Nothing happens
	 * if no row is laid out.
	 */
	private void firstRecordAddAnimation() {
		View firstChild = mListView.getChildAt(0);
		if (firstChild != null) {
			PropertyValuesHolder translateHolder =
					PropertyValuesHolder.ofFloat("translationY", mRecordItemHeight, 0);
			PropertyValuesHolder alphaHolder =
					PropertyValuesHolder.ofFloat("alpha", 0, 1);
			// The evaluator ignores the start and end values. It keeps alpha at 0 for the first
			// 60% of the 500 ms and then uses the raw fraction, so the row appears at about 0.6
			// alpha and reaches 1.
			alphaHolder.setEvaluator(new TypeEvaluator<Float>() {
				@Override
				public Float evaluate(float fraction, Float startValue, Float endValue) {
					return fraction <= 0.6 ? 0.0f : fraction;
				}
			});
			ObjectAnimator animator =
					ObjectAnimator.ofPropertyValuesHolder(firstChild, translateHolder, alphaHolder);
			animator.setDuration(500);
			animator.start();
		}
	}

	/**
	 * Called by reflection. The panel slides from -mRecordItemHeight down to 0, and the list moves
	 * down by the same amount unless the played row is the last one, in which case the list stays
	 * put. The record button shrinks to nothing.
	 */
	public void setItemClickAnimation(float fraction) {
		int translationY = (int) (mRecordItemHeight * fraction);
		Log.i(TAG, "setItemClickAnimation translationY : " + translationY + " fraction : " + fraction
				+ " mRecordItemHeight : " + mRecordItemHeight);
		mPlayExecuteLayout.setTranslationY(-(mRecordItemHeight - translationY));
		if (mCurrentPlayPosition != mListAdapter.getCount() - 1) {
			mListView.setTranslationY(translationY);
		} else {
			mListView.setTranslationY(0);
		}
		mRecordButton.setScaleX(1 - fraction);
		mRecordButton.setScaleY(1 - fraction);
		bigTimeAnimation(fraction);
	}

	/**
	 * Called by reflection. The overlay slides down into place and fades in while the list moves
	 * down by the same amount.
	 */
	public void setRecordClickAnimation(float fraction) {
		int translationY = (int) (mRecordItemHeight * fraction);
		mRecordOverLayout.setTranslationY(-(mRecordItemHeight - translationY));
		mRecordOverLayout.setAlpha(fraction);
		mListView.setTranslationY(translationY);
	}

	/**
	 * Reads the dimensions the animations use and measures how far the record button must move to
	 * reach the centre of the screen.
	 */
	private void initTranslateLengths() {
		int recordBtnHeight = getResources().getDimensionPixelSize(R.dimen.record_btn_height);
		mRecordItemHeight = getResources().getDimensionPixelSize(R.dimen.record_item_height);
		mTimeLayoutHeight = getResources().getDimensionPixelSize(R.dimen.record_list_expand_top);
		mRecordTranslateLengths = new int[2];
		// getLocationOnScreen fills the array with the button's screen X and Y. Both entries are
		// then replaced with travel distances.
		mRecordButton.getLocationOnScreen(mRecordTranslateLengths);
		Log.i(TAG, "initTranslateLengths mRecordBtn tranlX : " + mRecordTranslateLengths[0]
				+ " tranlY : " + mRecordTranslateLengths[1]);
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		// Distance from the button's left edge to where it would sit if centred, taking its width
		// as record_btn_height. Example: screen 1080, button height 160, button X 880 gives 880 -
		// (540 - 80) = 420.
		mRecordTranslateLengths[0] = mRecordTranslateLengths[0] - (point.x / 2 - recordBtnHeight / 2);
		mRecordTranslateLengths[1] = mRecordItemHeight / 2;
		// Screen width also sets the radius of both circular reveals.
		mScreenWidth = point.x;
		Log.i(TAG, "initTranslateLengths tranlX : " + mRecordTranslateLengths[0] +
				" tranlY : " + mRecordTranslateLengths[1]);
	}

	/**
	 * When another app opened this screen to get audio, hands back the tapped recording's content
	 * Uri with read permission and finishes, returning true. Otherwise returns false so that
	 * normal play handling runs.
	 */
	public boolean clickFromOtherModule(int position) {
		Log.i("aaaa", "clickFromOtherModule");
		ArrayList<Audio> audios = mListAdapter.getDatas();
		Audio audio = audios.get(position);
		if (position < audios.size() && fromOtherModule()) {
			Log.i("aaaa", "clickFromOtherModule fromOtherModule " + fromOtherModule());
			Intent intent = new Intent();
			Uri temp = getAudioModel().getFileUri(audio.path);
			Log.d(TAG, "getAudioModel().getFileUri(audio.path)" + temp);
			intent.setData(temp);
			getActivity().setResult(Activity.RESULT_OK,
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
			getActivity().finish();
			return true;
		}
		return false;
	}

	/**
	 * Tells the host to refresh its idle record display each time the screen resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getCallback().onupdateRecordIdel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: the mRecordDetail built here is read by startRecord, onFinish and the
		// stop handlers.
		parseIntent(getIntent());
		LogUtil.stack(getClass(), "onCreate");
		mListView.setDivider(null);
		loadAudios();
		// Registered here and removed in onDestroy.
		getService().startWatchingAudioDir(mAudioDirObserver);
		// Picks up a recording already held by getRecord(), so reopening the screen during a
		// recording shows the matching state.
		if (getRecord().getRecordController() != null) {
			mRecordState = getRecord().getRecordController().getState();
		}
		// The timer must exist before update(0), whose runnable calls into it.
		mRecordTimer = new RecordTimer(getApplicationContext(), mTimeView, getRecord());
		update(0);
		getRecord().addListener(mOnRecordStateChangedListener);
		mListView.setRecordBtn(mRecordButton);
		mListView.setEmptyText(mEmptyText);
		ListViewCallback callback = new ListViewCallback();
		mListView.setCallback(callback);
		RecordItemClickListener itemClickListener = new RecordItemClickListener();
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnItemLongClickListener(itemClickListener);
		getPlay().setCallStateChangedListener(mCallStateChangedListener);
		// Restores the naming counter, so default names continue from the last number used.
		mCurrentIndex = Prefs.read(getActivity()).getInt("Sound_Recorder_Name", 0);
		if (mBigTime != null) {
			mBigTime.setText(String.format("%02d:%02d:%02d", 0, 0, 0));
		}
	}

	/**
	 * Screen positions are measured once the window has focus, after layout, and again on each
	 * later gain of focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			initTranslateLengths();
		}
	}

	/**
	 * Unregisters the observer and record listener added in onCreate before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		LogUtil.stack(getClass(), "onDestroy");
		getService().stopWatchingAudioDir(mAudioDirObserver);
		getRecord().removeListener(mOnRecordStateChangedListener);
		super.onDestroy();
	}

	/**
	 * Stops a running or paused playback. For any tag other than 1 the recording is stopped. For
	 * an external caller, the recording is saved if it has no media Uri yet, and that Uri is
	 * returned as the activity result with read permission.
	 */
	@Override
	public void onFinish(int tag) {
		if (mPlayer != null) {
			if (mPlayState == 11 || mPlayState == 12) {
				stopPlay();
			}
		}
		if (tag != 1) {
			getRecord().stopRecord();
			if (mRecordDetail.fromOtherApp) {
				IRecord.RecordController controller = getRecord().getRecordController();
				if (controller != null) {
					if (controller.getMediaDbUri() == null) {
						controller.saveRecord();
					}
					if (controller.getMediaDbUri() != null) {
						Intent intent = new Intent();
						Uri temp = controller.getMediaDbUri();
						Log.d(TAG, "controller.getMediaDbUri()" + temp);
						intent.setData(temp);
						getActivity().setResult(Activity.RESULT_OK,
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
					}
				}
			}
		}
		super.onFinish(tag);
	}

	public void cancleBoxHideCAB() {
		cancelCheckBoxSelected();
		mState = STATE_NORMAL;
	}

	private void initView() {
		cancelCheckBoxSelected();
		mState = STATE_NORMAL;
	}

	/**
	 * Resets mState to normal even when there is no adapter yet. The adapter part runs only after
	 * the first load.
	 */
	private void cancelCheckBoxSelected() {
		mState = STATE_NORMAL;
		if (mListAdapter != null) {
			mListAdapter.setState(mState);
			mListAdapter.setCheckVisibleFlag(false);
			mListAdapter.setAudiosChecked(false);
			mListAdapter.notifyDataSetChanged();
		}
	}

	public boolean deleteAllSelectedAudio() {
		boolean success = true;
		ArrayList<Audio> deleteAudios = mListAdapter.getCheckedAudios();
		int len = deleteAudios.size();
		Log.d(TAG, "deleteAllSelectedAudio len = " + len);
		// With several items checked, each is removed from the list only if its deletion
		// succeeded, and any failure makes the result false. With one item, it is removed and the
		// list refreshed only if deletion succeeded. With none checked, a refresh is still posted
		// and true is returned.
		for (int i = 0; i < len; ++i) {
			Audio deleteAudio = deleteAudios.get(i);
			if (len != 1) {
				if (getAudioModel().deleteAudio(deleteAudio)) {
					mListAdapter.getDatas().remove(deleteAudio);
				} else {
					success = false;
				}
			} else {
				if (getAudioModel().deleteAudio(deleteAudio)) {
					mListAdapter.getDatas().remove(deleteAudio);
					uiHandlerHandler.sendEmptyMessage(MESSAGE_UPDATE_UI);
				} else {
					success = false;
				}
				return success;
			}
		}
		uiHandlerHandler.sendEmptyMessage(MESSAGE_UPDATE_UI);
		return success;
	}

	/**
	 * Reloads the list and shows unchecked check boxes on every row.
	 */
	public void onClickOneMenuItem() {
		loadAudios();
		setAudiosChecked(false);
		mListAdapter.setCheckVisibleFlag(true);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapter callback for a row tap. It refuses while the list cannot take clicks or a recording
	 * or playback is active. Otherwise it puts the list in mode 1 and shrinks it, opening the play
	 * panel directly when no shrink starts, then branches on the adapter's own list state.
	 */
	public boolean onListItemClick(int position) {
		if (!mListView.isCanClick()) {
			Log.e(TAG, "onItemClick can't click .........");
			return false;
		}
		if (getCallback().isRecordActiving()) {
			ToastUtil.show(getApplicationContext(), getString(R.string.record_stop_action_first));
			return false;
		}
		mState = 1;
		mListView.setState(mState);
		boolean result = mListView.setShrink();
		if (!result) {
			recordItemClickAnimation(true);
		}
		// mState is reloaded from the adapter, so the branches below follow the adapter's list
		// state, not the 1 just written.
		mState = mListAdapter.getListState();
		ArrayList<Audio> audios = mListAdapter.getDatas();
		Audio audio = audios.get(position);
		// In check mode the tap toggles that row's check, and the method returns false.
		if (mState == 1) {
			setAudioChecked(position, !audio.isChecked);
			mListAdapter.notifyDataSetChanged();
		} else {
			// From normal mode the tap opens the drop view on this row. Tapping the same row again
			// closes it, and tapping another row moves it there. Example: taps on rows 2, 2, 5
			// open at 2, close, then open at 5 with mInitPositon 5.
			if (mState == STATE_NORMAL) {
				setAudioDrop(position, true);
				mListAdapter.setListState(4);
				mState = 4;
				mInitPositon = position;
				mListAdapter.notifyDataSetChanged();
			} else {
				if (mInitPositon == position) {
					setAudiosDrop(false);
					mInitPositon = -1;
					mListAdapter.setListState(STATE_NORMAL);
					mState = STATE_NORMAL;
					mListAdapter.notifyDataSetChanged();
				} else {
					mInitPositon = position;
					setAudiosDrop(false);
					setAudioDrop(position, true);
					mListAdapter.setListState(4);
					mState = 4;
					mListAdapter.notifyDataSetChanged();
				}
			}
			mListView.smoothScrollToPosition(position);
			return true;
		}
		return false;
	}

	/**
	 * Blocked while a recording is active or a drop view is open. In check mode it toggles the
	 * row. Otherwise it enters check mode with only this row checked and asks the host to show its
	 * contextual bar.
	 */
	public void onListItemLongClick(int position) {
		if (getCallback().isRecordActiving() || mState == STATE_SHOW_DROP) {
			ToastUtil.show(getApplicationContext(), getString(R.string.record_stop_action_first));
			return;
		}
		ArrayList<Audio> audios = mListAdapter.getDatas();
		Audio audio = audios.get(position);
		if (mState == 1) {
			setAudioChecked(position, !audio.isChecked);
			mListAdapter.notifyDataSetChanged();
		} else {
			setAudiosChecked(false);
			mListAdapter.setCheckVisibleFlag(true);
			setAudioChecked(position, true);
			mListAdapter.notifyDataSetChanged();
			getCallback().notifyshowCABLayout();
			mState = 1;
			mListAdapter.setState(mState);
		}
	}

	/**
	 * Loader id 0 is the only loader. Restarting an existing one forces a fresh query, and both
	 * paths end in onLoadFinished.
	 */
	public void loadAudios() {
		if (getLoaderManager().getLoader(0) != null) {
			getLoaderManager().restartLoader(0, null, this);
		} else {
			getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public Loader<ArrayList<Audio>> onCreateLoader(int id, Bundle args) {
		return new AudioLoader(getActivity(), null, null, null);
	}

	/**
	 * Called with each finished load, on the first load and after every reload.
	 */
	@Override
	public void onLoadFinished(Loader<ArrayList<Audio>> loader, ArrayList<Audio> audios) {
		if (audios != null) {
			Log.i("AudioService", "AudioService--" + "audios.size: " + audios.size());
		}
		// The first result creates the adapter and its callbacks. Later results swap the data in,
		// clear the action-mode checks and scroll to the top.
		if (mListAdapter == null) {
			mListAdapter =
					new AudioListAdapter(getActivity(), audios, new AdapterCallback() {
						@Override
						public void showRenameDialog(int position) {
							createRenameDialog(position, null);
						}

						@Override
						public void showDeleteDialog(int position) {
							createDeleteDialog(position);
						}

						@Override
						public boolean onListItemclick(int position) {
							return MainActivitySegment.this.onListItemClick(position);
						}

						@Override
						public void onListItemLongclick(int position) {
							MainActivitySegment.this.onListItemLongClick(position);
						}

						@Override
						public void notifyAudioChecked(int position, boolean result) {
							// mSelAll ends up true only when the checked count equals the row
							// count and is non-zero. Example: 0 rows and 0 checked sets it true
							// and then false.
							int count = mListAdapter.getCount();
							if (count == mListAdapter.getCheckedCount()) {
								mSelAll = true;
							}
							if (count != mListAdapter.getCheckedCount() || mListAdapter.getCheckedCount() == 0) {
								mSelAll = false;
							}
							setAudioChecked(position, result);
							uiHandlerHandler.sendEmptyMessage(MESSAGE_LOAD_DATA);
						}

						@Override
						public void setSpeakMode(boolean isSpeak) {
							if (isSpeak) {
								getAudioModel().saveAudioModel(AudioManager.MODE_NORMAL);
							} else {
								getAudioModel().saveAudioModel(1);
							}
							mListAdapter.notifyDataSetChanged();
						}

						@Override
						public void notifyPlayState(int positon, int statePlaying) {
							mListAdapter.notifyDataSetChanged();
						}
					});
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.changeDatas(audios);
			mActionModeCallback.clearAllChecks();
			if (mListView != null) {
				mListView.smoothScrollToPositionFromTop(0, 0);
			}
		}
		// Empty-text visibility is posted rather than set, so it takes effect after this callback
		// returns.
		int count = mListAdapter.getCount();
		Message msg = new Message();
		Bundle b = new Bundle();
		if (count == 0) {
			b.putBoolean(MESSAGE_TEXT_VISABLE, true);
		} else {
			b.putBoolean(MESSAGE_TEXT_VISABLE, false);
		}
		msg.setData(b);
		msg.what = MESSAGE_EMPTY_DATA;
		uiHandlerHandler.sendMessage(msg);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Audio>> loader) {
		mListAdapter.changeDatas(null);
		mActionModeCallback.clearAllChecks();
	}

	private AudioModel getAudioModel() {
		return ModelFactory.getAudioModel(getActivity());
	}

	/**
	 * Rename dialog for one row. It validates the new title against emptiness, reuse, illegal
	 * characters and byte length, and keeps the dialog open on any rejection.
	 */
	private void createRenameDialog(int position, ActionMode mode) {
		final ArrayList<Audio> audios = mListAdapter.getDatas();
		final Audio audio = audios.get(position);
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.record_rename_layout, null);
		final EditText editText = (EditText) dialogView.findViewById(R.id.edit_text);
		// The limit is 255 bytes minus the bytes of the extension, taken from the last dot in the
		// path. Example: a path ending in .amr gives 255 - 4 = 251. getBytes uses the default
		// charset, UTF-8 on Android, so a non-ASCII letter counts as more than one byte.
		int fileSuffixLen = (audio.path).substring(audio.path.lastIndexOf(".")).getBytes().length;
		mFileNameMaxLen = 255 - fileSuffixLen;
		// The filter is built after mFileNameMaxLen is set, because LengthFilter keeps the value
		// it was constructed with. It caps characters, while the byte limit is checked by the
		// watcher and the OK handler.
		editText.setFilters(getLengthFilter());
		editText.setText(audio.title);
		editText.setSelection(audio.title.length());
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only warns here; the text is not cut back to the byte limit.
				String name = editText.getText().toString().trim();
				if (name.getBytes().length > mFileNameMaxLen) {
					showToast(R.string.dialog_input_toolong);
				}
			}
		});

		// Opens the keyboard 350 ms later on the UI thread, after show() has put the dialog on
		// screen.
		editText.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager) editText.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 350);

		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_rename_record_file)
				.setView(dialogView).setPositiveButton(R.string.dialog_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								String name = editText.getText().toString().trim();
								// Clearing mShowing keeps the dialog open while the name is rejected.
								try {

									Field field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);

								} catch (Exception e) {
									e.printStackTrace();
								}
								// Checks run in this order, and the first failure shows its toast
								// while the dialog stays open.
								if (TextUtils.isEmpty(name)) {
									ToastUtil.showCenter(getActivity(),
											getString(R.string.dialog_empty_len));
								} else if (getAudioModel().isNameUsed(name)) {
									ToastUtil.showCenter(getActivity(),
											getString(R.string.dialog_filename_uesd));
								} else if (AudioModel.isCorrectPath(name) == false) {
									ToastUtil.showCenter(getActivity(),
											getString(R.string.dialog_filename_illegal) + "(\\:*?\"<>|/)");
								}
								else if (name.getBytes().length > mFileNameMaxLen) {
									showToast(R.string.dialog_input_toolong);
								} else {
									// Success: reset the limit, store the new title through the
									// model, and restore mShowing so that dismiss() takes effect.
									// Then return the list to normal mode and post a reload. A
									// rename started from the action mode also ends that mode.
									mFileNameMaxLen = 0;
									audio.title = name;
									hideInputMethod(getApplicationContext(), editText);
									getAudioModel().updateAudio(audio);
									try {
										Field field =
												dialog.getClass().getSuperclass()
														.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
									hideInputMethod(getApplicationContext(), editText);
									mListAdapter.setListState(0);
									mState = STATE_NORMAL;
									uiHandlerHandler.sendEmptyMessage(MESSAGE_RENAME_LOAD);
									if(mode != null) {
										mode.finish();
									}
									mActionModeCallback.clearAllChecks();
								}
							}
						}).setNegativeButton(R.string.dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							// Restores mShowing, which the OK handler may have cleared on a
							// rejected name, so that dismiss() closes the dialog.
							public void onClick(DialogInterface dialog, int which) {
								try {
									Field field =
											dialog.getClass().getSuperclass()
													.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								hideInputMethod(getApplicationContext(), editText);
								dialog.dismiss();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back gets the same treatment as Cancel and is consumed. Other keys go on to the
				// default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					try {
						Field field =
								dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideInputMethod(getApplicationContext(), editText);
					dialog.dismiss();
					return true;
				}
				return false;
			}
		}).show();
	}

	/**
	 * Warns when text is added while the current text already sits exactly at the byte limit, then
	 * applies LengthFilter's character cap.
	 */
	public InputFilter[] getLengthFilter() {
		InputFilter[] filters =
				{new InputFilter.LengthFilter(mFileNameMaxLen) {

					public CharSequence filter(CharSequence src, int start, int end,
											   Spanned dest, int dstart, int dend) {
						if (src.length() > 0) {
							String oldLimitStr = dest.toString();
							if (oldLimitStr.getBytes().length == mFileNameMaxLen) {
								showToast(R.string.dialog_input_toolong);
							}
						}
						return super.filter(src, start, end, dest, dstart, dend);
					}
				}};
		return filters;
	}

	/**
	 * Deletes one row from its drop view. Cancel keeps that row's drop view open in mode 4. OK
	 * closes all drop views, returns to mode 0, reloads and shows a toast, but only when the model
	 * reports success.
	 */
	private void createDeleteDialog(final int position) {
		Log.i("record","record--createDeleteDialog--");
		final ArrayList<Audio> audios = mListAdapter.getDatas();
		final Audio audio = audios.get(position);
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle(R.string.dialog_delete_recorded);
		build.setMessage(R.string.dialog_del_selfile_tip);
		build.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setAudioDrop(position, true);
				mListAdapter.setCheckVisibleFlag(false);
				mListAdapter.notifyDataSetChanged();
				mState = 4;
				mListAdapter.setState(mState);
			}
		});
		build.setPositiveButton(R.string.dialog_button_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getAudioModel().deleteAudio(audio)) {
							setAudiosDrop(false);
							mListAdapter.notifyDataSetChanged();
							mState = 0;
							mListAdapter.setState(mState);
							loadAudios();
							ToastUtil.show(getApplicationContext(), getResources().getString(R.string.record_delete_successful));
						}
					}
				});
		AlertDialog deleteDialog = build.create();
		deleteDialog.show(); // 最后别忘了show一下
	}

	/**
	 * Ignores a null context or view.
	 */
	public void hideInputMethod(Context context, View view) {
		if ((context == null) || (view == null))
			return;
		InputMethodManager imm =
				(InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Besides the window-token request, forces the keyboard open through toggleSoftInput.
	 */
	public void showInputMethod(Context context, View view) {
		if ((context == null) || (view == null))
			return;
		InputMethodManager imm =
				(InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public boolean showListMenuItem() {
		return editRecordMenu == null;
	}

	public void setListMenuItem(MenuItem MenuTwo) {
		editRecordMenu = MenuTwo;
	}

	public void setVisiable(boolean b) {
		mVisiable = b;
	}

	public boolean getVisiable() {
		return mVisiable;
	}

	public AudioListAdapter getListAdapter() {
		return mListAdapter;
	}

	public void setState(int state) {
		mState = state;
	}

	public int getState() {
		return mState;
	}

	public void setAudioChecked(int position, boolean isChecked) {
		mListAdapter.setAudioChecked(position, isChecked);
	}

	public void setAudiosChecked(boolean isChecked) {
		mListAdapter.setAudiosChecked(isChecked);
	}

	public void setAudiosDrop(boolean isDrop) {
		mListAdapter.setAudiosDrop(isDrop);
	}

	public void setAudioDrop(int position, boolean isDrop) {
		mListAdapter.setAudioDrop(position, isDrop);
	}

	public void notifyDataChange() {
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the check boxes and sets mode 0 before asking. On OK every checked audio is deleted
	 * through deleteAllSelectedAudio; only if all succeed are the checks cleared and the action
	 * mode finished, otherwise the mode stays open.
	 */
	public void showDeleteDialog(final ActionMode mode) {
		mListAdapter.setCheckVisibleFlag(false);
		mListAdapter.notifyDataSetChanged();
		mState = 0;
		mListAdapter.setState(mState);
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle(R.string.dialog_delete_recorded);
		build.setMessage(R.string.dialog_del_selfile_tip);
		build.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		build.setPositiveButton(R.string.dialog_button_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean b = deleteAllSelectedAudio();
						if (b) {
							ToastUtil.show(getApplicationContext(), getResources()
									.getString(R.string.record_delete_successful));
							mActionModeCallback.clearAllChecks();
							mode.finish();
						}
					}
				});
		AlertDialog deleteDialog = build.create();
		deleteDialog.show(); // 最后别忘了show一下
	}

	public void setFromOtherModule(boolean b) {
		mFromOtherModule = b;
	}

	private RecordDetail mRecordDetail;

	/**
	 * Holds one params object that is reused for every recording started here. Quality and
	 * duration come from parseIntent, and recordNum is set on each new start.
	 */
	private class RecordDetail {
		IRecord.RecordParams params = new IRecord.RecordParams();
		boolean fromOtherApp;

		RecordDetail(int quality, long duration, boolean fromOtherApp) {
			params.quality = quality;
			params.duration = duration;
			this.fromOtherApp = fromOtherApp;
		}

		public void setRecordNum(int recordNum) {
			params.recordNum = recordNum;
		}

	}

	/**
	 * Record-sound and get-content intents mark an external caller: quality 2, external flag set,
	 * and a duration derived from EXTRA_MAX_BYTES. Any other launch uses the saved quality index
	 * and duration 0.
	 */
	private void parseIntent(Intent intent) {
		String intentAct = intent.getAction();
		if (!TextUtils.isEmpty(intentAct)
				&& (intentAct.equals(MediaStore.Audio.Media.RECORD_SOUND_ACTION) || intentAct
				.equals(Intent.ACTION_GET_CONTENT))) {
			long arriveIntentExtra = getIntent().getLongExtra(MediaStore.EXTRA_MAX_BYTES, 0);
			// All integer arithmetic. Example: 600000 bytes gives 100 - (585 * 26 / 300 = 50) - 1
			// = 49, so 49000 ms. With no extra, 0 - 0 - 1 gives -1, so the duration is -1000.
			long times = arriveIntentExtra / 6000 - arriveIntentExtra / 1024 * 26 / 300 - 1;
			mRecordDetail = new RecordDetail(2, times * 1000, true);
		} else {
			int index = getSharedPref().getInt(QUALITY_SELECT_INDEX, 0);
			mRecordDetail = new RecordDetail(index, 0, false);
		}
	}

	public boolean fromOtherModule() {
		return mRecordDetail.fromOtherApp;
	}

	private MenuItem mQualityMenuItem;
	/**
	 * Used both as the prefs file name in getSharedPref and as the key inside that file.
	 */
	private String QUALITY_SELECT_INDEX = "quality_select_index";

	public boolean showQualityMenuItem() {
		return false;
	}

	public void setQualityMenuItem(MenuItem qualityMenuItem) {
		mQualityMenuItem = qualityMenuItem;
	}

	/**
	 * Does nothing until a menu item has been supplied through setQualityMenuItem.
	 */
	private void enableChooseQuality(boolean enabled) {
		if (mQualityMenuItem != null) {
			mQualityMenuItem.setEnabled(enabled);
		}
	}

	/**
	 * Single-choice list of the two quality labels, with the current quality's index preselected.
	 */
	public void showMenuQualitySeletor() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.label_quality);
		dialog.setPositiveButton(R.string.dialog_button_cancel, null);
		dialog.setSingleChoiceItems(qualityMenu(), getQualityIndex(mRecordDetail.params.quality),
				qulityChoicerListener);
		dialog.setCancelable(true);
		dialog.create().show();
	}

	public SharedPreferences getSharedPref() {
		return getApplicationContext().getSharedPreferences(QUALITY_SELECT_INDEX, Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getEditor() {
		return getSharedPref().edit();
	}

	private String[] qualityMenu() {
		return new String[] {
				getString(R.string.high_quality), getString(R.string.medium_quality) };
	}

	/**
	 * Identity for 0 and 1; any other value maps to 2. getQuality below uses the same mapping.
	 */
	private int getQualityIndex(int quality) {
		switch (quality) {
		case 0:
			return 0;
		case 1:
			return 1;
		default:
			return 2;
		}
	}

	private int getQuality(int index) {
		switch (index) {
		case 0:
			return 0;
		case 1:
			return 1;
		default:
			return 2;
		}
	}

	/**
	 * Requires a non-null mPlayer. It reports state 10, which the play listener only records, and
	 * hides the play layout.
	 */
	void stopPlay() {
		mPlayer.stopPlay();
		mOnPlayStateChangedListener.onPlayStateChanged(10, 0);
		mPlayLayout.setVisibility(View.GONE);
	}

	void onClickRecord() {
		LogUtil.stack(TAG, "onClickRecord");
		if (mIsActionMode) {
			return;
		}
		mIsRecording = true;
		// When the list does not start a shrink, the button and overlay animations run now.
		// Otherwise shrinkAnimationEnd runs them, because mIsRecording is already true.
		boolean result = mListView.setRecording(mIsRecording);
		if (!result) {
			recordBtnAddAnimation();
			recordOverlayAnimation(true);
		}
		setViewVisibility(mActionBarMask, View.VISIBLE);
		if (mActionBarMask.getAlpha() != 1) {
			mActionBarMask.setAlpha(1);
		}
		// A new calculator is made on each tap. With no free space only a toast is shown and no
		// recording starts.
		mRemainingTimeCalculator = new RemainingTimeCalculator();
		mRemainingTimeCalculator.reset();
		if (!mRemainingTimeCalculator.diskSpaceAvailable()) {
			ToastUtil.show(getApplicationContext(), R.string.error_storage_is_full);
		} else {
			startRecord();
		}
	}

	/**
	 * The pause button goes through startRecord, which pauses, resumes or starts depending on
	 * mRecordState.
	 */
	void onClickRestartRecord() {
		startRecord();
	}

	public void setActiveSaveRecorder() {
		saveRecord();
	}

	public void setActivePauseByUserFlag(boolean active) {
		setActivePauseByUser(active);
	}

	private boolean m_activePauseByUser = false;

	public boolean getActivePauseByUser() {
		return m_activePauseByUser;
	}

	public void startRecord() {
		Log.i("normal","normal--mRecordState: "+mRecordState);
		// Pausing is checked before the in-call check, so a recording can be paused during a call
		// but not resumed or started.
		if (mRecordState == 1) {
			m_activePauseByUser = true;
			setActivePauseByUser(true);
			getRecord().pauseRecord();
			mOnRecordStateChangedListener.onRecordStateChanged(2, 0);
		} else if (CallUtil.isIncall(getApplicationContext())) {
			showToast(R.string.error_busy_in_call);
		} else if (mRecordState == 2) {
			m_activePauseByUser = false;
			getRecord().resumeRecord();
			mOnRecordStateChangedListener.onRecordStateChanged(1, 0);
		} else {
			// New recording: the state goes to 1 first so the UI updates before the record call is
			// made.
			mOnRecordStateChangedListener.onRecordStateChanged(1, 0);
			if (mListAdapter.getCount() == 0) {
				mCurrentIndex = 0;
			}
			mCurrentIndex++;
			final DecimalFormat df = new DecimalFormat("000");
			String recorderName = getActivity().getString(R.string.record_filename_head) + " " + df.format(mCurrentIndex);
			// Skips every number whose name is taken. Example: an empty list resets the counter to
			// 0, increments it to 1 and tries the head string plus 001; if that is used, 002 and
			// so on. DecimalFormat pads to three digits but allows more.
			while (getAudioModel().isNameUsed(recorderName)) {
				mCurrentIndex++;
				recorderName = getActivity().getString(R.string.record_filename_head) + " " + df.format(mCurrentIndex);
			}
			mCurRecordName.setText(recorderName);
			mRecordDetail.setRecordNum(mCurrentIndex);
			getRecord().startRecord(mRecordDetail.params);
			promptExternalSDcard();
			// Saved so numbering continues across launches. updateRecordError with error 7
			// decrements and saves it again.
			Prefs.edit(getActivity()).putInt("Sound_Recorder_Name", mCurrentIndex).commit();
		}
	}

	/**
	 * With storage shared over USB it shows that warning. Otherwise it warns when the current
	 * recording file lies on an external SD card, passing an empty path when there is no file.
	 */
	private void promptExternalSDcard() {
		if (Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
			ToastUtil.show(getApplicationContext(), getString(R.string.record_storage_external_usb));
		} else {
			String filepath = "";
			if (getRecord().getRecordController() != null) {
				if (getRecord().getRecordController().getFile() != null) {
					filepath = getRecord().getRecordController().getFile().getAbsolutePath();
				}
			}
			Log.i(TAG, "filePath" + filepath);
			if (FileUtil.isExternalSDcard(getApplicationContext(), filepath)) {
				ToastUtil.show(getApplicationContext(), getString(R.string.record_storage_external_sdcard));
			}
		}
	}

	/**
	 * Blocks repeated stop taps from a stop until the end of the following button animation.
	 */
	boolean mHasClickStop = false;
	public void onClickStopButton() {
		LogUtil.stack(TAG, "onClickStopButton");
		if (mHasClickStop) {
			LogUtil.stack(TAG, "onClickStopButton mHasClickStop is true.");
			return;
		}
		// A running or paused playback is stopped instead of the recording.
		if (mPlayer != null) {
			if (mPlayState == 12 || mPlayState == 11) {
				stopPlay();
				return;
			}
		}
		// For an external caller the stop button only finishes the activity.
		if (mRecordDetail.fromOtherApp) {
			getActivity().finish();
			return;
		}
		mHasClickStop = true;
		recordSaveAnimation();
		getRecord().stopRecord();
		// Saving is skipped in state 4, the state update() sends to error handling.
		if (mRecordState != 4) {
			saveRecord();
		}
        setTelPhoneEnterFlag(false);
        if (getRecord().getIsTelPhoneEnterFlag()) {
            getRecord().stopRecord();
        }
	}

	public void recordSaveAnimation(){
		mIsRecording = false;
		mRecordButton.setVisibility(View.VISIBLE);
		if (!getActivity().isFinishing()) {
			// The reverse reveal shrinks the execute controls from half the screen width to 0.
			// When it ends they are hidden, and recordBtnAddAnimation, with mIsRecording now
			// false, slides the button back.
			Animator ani =
					ViewAnimationUtils.createCircularReveal(mRecordExecuteLayout, mScreenWidth / 2, mRecordExecuteLayout.getHeight() / 2, mScreenWidth / 2, 0);
			ani.setDuration(500);
			ani.start();
			ani.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					mRecordExecuteLayout.setVisibility(View.GONE);
					recordBtnAddAnimation();
				}
			});
			recordOverlayAnimation(false);
			mListView.setRecording(mIsRecording);
			// Animates the top row in, where the newly saved recording is expected after the
			// reload.
			firstRecordAddAnimation();
		}
	}
    public void setTelPhoneEnterFlag(boolean telPhoneEnterFlag){
        getRecord().setIsTelPhoneEnterFlag(telPhoneEnterFlag);
    }

    public void setActivePauseByUser(boolean activePauseByUser){
        getRecord().setActivePauseByUser(activePauseByUser);
    }

	/**
	 * Saves only if the controller has no media Uri yet, so a second call does not save again. A
	 * null Uri reports state 4 with attach 6. Otherwise state 5 is reported, which the listener's
	 * switch skips, so update() runs updateRecordSaved and tells the host the list changed.
	 */
	private void saveRecord() {
		boolean saveFail = false;
		IRecord.RecordController controller = getRecord().getRecordController();
		Log.i("weather","weather--controller: "+controller);
		if (controller != null && controller.getMediaDbUri() == null) {
			Uri uri = controller.saveRecord();
			if (uri == null) {
				saveFail = true;
				mOnRecordStateChangedListener.onRecordStateChanged(4, 6);
			}
		}
		if (!saveFail) {
			mRecordState = 5;
			mOnRecordStateChangedListener.onRecordStateChanged(5, 0);
		}
	}

	public void onHeadSetChange() {
		boolean isHorn = LenovoSystemUtil.isHeadSetPlugin(getActivity()) || mIsCalling;
		Log.d(TAG, "onHeadSetChange flag:" + isHorn);
		// A headset or a call selects mode 1, shown as the earpiece image; otherwise MODE_NORMAL
		// is stored. An active playback is switched to the stored mode at once.
		if (isHorn) {
			getAudioModel().saveAudioModel(1);
		} else {
			getAudioModel().saveAudioModel(AudioManager.MODE_NORMAL);
		}
		if (mPlayer != null && mPlayer.mPlay != null) {
			mPlayer.mPlay.changeMode(ModelFactory.getAudioModel(getActivity()).getAudioMode());
		}
		changeHornTypeImage();
	}

	/**
	 * Flips the stored mode between MODE_NORMAL and 1. Ignored with a headset plugged in or during
	 * a call, when the toggle is disabled anyway.
	 */
	public void onHornTypeChange() {
		boolean flag = LenovoSystemUtil.isHeadSetPlugin(getActivity()) || mIsCalling;
		if (!flag) {
			if (!isSpeakerMode()) {
				getAudioModel().saveAudioModel(AudioManager.MODE_NORMAL);
			} else {
				getAudioModel().saveAudioModel(1);
			}
			if (mPlayer != null && mPlayer.mPlay != null) {
				mPlayer.mPlay.changeMode(ModelFactory.getAudioModel(getActivity()).getAudioMode());
			}
			changeHornTypeImage();
		}
	}

	private boolean isSpeakerMode() {
		return getAudioModel().getAudioMode() == AudioManager.MODE_NORMAL;
	}
	/**
	 * Play/pause for the panel. An existing Player in state 11 or 12 is toggled. Otherwise a new
	 * Player is built for the row at mCurrentPlayPosition, wired to the panel's seek bar and timer
	 * text, and started.
	 */
	void onItemRecordPlay() {
		Log.i(TAG, "onItemRecordPlay position : " + mCurrentPlayPosition);
		if (mCurrentPlayPosition == -1 || mCurrentPlayPosition >= mListAdapter.getCount()) {
			return;
		}
		if (mPlayer != null && (mPlayer.getState() == 12 || mPlayer.getState() == 11)) {
			if (mPlayer.getState() == 12) {
				mPlayer.resumePlay();
				mOnPlayStateChangedListener.onPlayStateChanged(11, 0);
			} else {
				mPlayer.pausePlay();
				mOnPlayStateChangedListener.onPlayStateChanged(12, 0);
			}
		} else {

			Audio audio = mListAdapter.getDatas().get(mCurrentPlayPosition);
			Player.PlayerHolder holder = new Player.PlayerHolder();
			holder.seekBar = mRecordPlaySeekBar;
			holder.startTimer = mTimeView;
			mPlayer = new Player(getActivity(), holder, getPlay(), audio);
			mPlayer.setOnPlayStateChangedListener(mOnPlayStateChangedListener);
			mPlayer.startPlay();
			mOnPlayStateChangedListener.onPlayStateChanged(11, 0);
			mCurRecordName.setText(audio.title);
			mTimeView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Same toggle, but a new Player plays the file of the recording held by the record controller,
	 * with no timer view. Returns early if there is no controller.
	 */
	void onClickPlayRecord() {
		LogUtil.stack(TAG, "onClickPlayRecord");
		if (mPlayer != null && (mPlayer.getState() == 12 || mPlayer.getState() == 11)) {
			if (mPlayer.getState() == 12) {
				mPlayer.resumePlay();
				mOnPlayStateChangedListener.onPlayStateChanged(11, 0);
			} else {
				mPlayer.pausePlay();
				mOnPlayStateChangedListener.onPlayStateChanged(12, 0);
			}
		} else {
			IRecord.RecordController controller = getRecord().getRecordController();
			if (controller == null) {
				LogUtil.stack(TAG, "controller is null");
				return;
			}
			Audio audio = new Audio();
			audio.duration = controller.getDuration();
			audio.path = controller.getFile().getAbsolutePath();
			Player.PlayerHolder holder = new Player.PlayerHolder();
			holder.seekBar = mRecordPlaySeekBar;
			mPlayer = new Player(getActivity(), holder, getPlay(), audio);
			mPlayer.setOnPlayStateChangedListener(mOnPlayStateChangedListener);
			mPlayer.startPlay();
			mOnPlayStateChangedListener.onPlayStateChanged(11, 0);
		}
	}

	/**
	 * Saves and stops a recording in state 1 or 2 and stops playback in state 11, then forces both
	 * states back to idle and refreshes. Returns true, meaning the back press was consumed, only
	 * when the list was out of normal mode; in that case checks and drop views are cleared first.
	 */
	public boolean handleBack() {
		boolean stop = false;
		if ((mRecordState == 1) || (mRecordState == 2)) {
			getRecord().setIsTelPhoneEnterFlag(false);
			saveRecord();
			getRecord().stopRecord();
		}
		if (mPlayer != null && mPlayState == 11) {
			stopPlay();
			mOnPlayStateChangedListener.onPlayStateChanged(10, 0);
		}
		mRecordState = 0;
		mPlayState = 10;
		update(0);
		if (mRecordDetail.fromOtherApp) {
			getActivity().finish();
		}
		if (mState != STATE_NORMAL) {
			setAudiosChecked(false);
			setAudiosDrop(false);
			initView();
			mListAdapter.listState = STATE_NORMAL;
			stop = true;
		}
		return stop;
	}

	public boolean isActiving() {
		return (mRecordState == 1) || (mPlayState == 11);
	}

	public boolean isRecordingOrPaused() {
		return (mRecordState == 1) || (mRecordState == 2);
	}

	/**
	 * Runs on a UI task, and the runnable reads mRecordState when it runs, not when update is
	 * called, so a later state change made before then is the one shown. attach is passed on
	 * unchanged.
	 */
	private void update(final int attach) {
		if (mRecordState != 5 && mRecordState == 3) {
		}
		new UiTaskExcutor().execute(new Runnable() {
			@Override
			public void run() {
				switch (mRecordState) {
				case 0:
					updateRecordIdel(attach);
					break;
				case 1:
					updateRecording(attach);
					break;
				case 2:
					updateRecordPaused(attach);
					break;
				case 3:
					updateRecordCompleted(attach);
					break;
				case 4:
					updateRecordError(attach);
					break;
				case 5:
					updateRecordSaved(attach);
					getCallback().onListChange();
					break;
				}
			}
		});
	}

	public void updateRecordIdelInit() {
		if (mPlayState == 11 || mPlayState == 12
				|| mRecordState == 1
				|| mRecordState == 2) {
			return;
		}
	}

	private void updateRecordIdel(Object attach) {
		mRecordTimer.setRestartFlag(true);
		mRecordTimer.reset();
		mRecordButton.setImageResource(R.drawable.record);
		enableChooseQuality(true);
		mPlayLayout.setVisibility(View.GONE);
	}

	/**
	 * The restart flag is set by idle, completed, error and saved handling and cleared by paused
	 * handling. It decides whether the timer starts fresh or continues.
	 */
	private void updateRecording(Object attach) {
		if (mRecordTimer.getRestartFlag()) {
			mRecordTimer.startShowRecordTimeEx();
		} else {
			mRecordTimer.startShowRecordTime();
		}
		enableChooseQuality(false);
		mPlayLayout.setVisibility(View.GONE);
	}

	/**
	 * The play layout is visible only while the play state is 11 or 12.
	 */
	private void updateRecordPaused(Object attach) {
		mRecordTimer.setRestartFlag(false);
		mRecordTimer.pauseShowRecordTime();
		mRecordButton.setImageResource(R.drawable.record);
		enableChooseQuality(false);
		switch (mPlayState) {
		case 10:
		case 13:
		case 14:
			mPlayLayout.setVisibility(View.GONE);
			break;
		case 11:
			mPlayLayout.setVisibility(View.VISIBLE);
			break;
		case 12:
			mPlayLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * attach 103 with an external caller finishes the activity. Otherwise the final time stays
	 * shown and the play layout follows the play state.
	 */
	private void updateRecordCompleted(int attach) {
		mRecordTimer.setRestartFlag(true);
		if (attach == 103 && mRecordDetail.fromOtherApp) {
			getActivity().finish();
		} else {
			mRecordTimer.show();
			mRecordTimer.stopShowRecordTime();
			mRecordButton.setImageResource(R.drawable.record);
			enableChooseQuality(true);
			switch (mPlayState) {
			case 10:
			case 13:
			case 14:
				mPlayLayout.setVisibility(View.GONE);
				break;
			case 11:
				mPlayLayout.setVisibility(View.VISIBLE);
				break;
			case 12:
				mPlayLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * attach is the error code, boxed by update. Error 7 gives back the name number taken in
	 * startRecord. Error 4 opens AlertDialogActivity in a new task instead of a toast, and an
	 * empty message shows nothing.
	 */
	private void updateRecordError(Object attach) {
		mRecordTimer.setRestartFlag(true);
		int error = (Integer) attach;
		if (error == 7) {
			mCurrentIndex--;
			Prefs.edit(getActivity()).putInt("Sound_Recorder_Name", mCurrentIndex).commit();
		}
		String message = com.lenovo.recorder.app.Error.getMessage(getApplicationContext(), error);
		if (!TextUtils.isEmpty(message)) {
			if (error == 4) {
				Intent mIntent = new Intent();
				mIntent.setComponent(new ComponentName(this.getActivity(),
						AlertDialogActivity.class));
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(mIntent);
			} else {
				showToast(message);
			}
		}
		mRecordTimer.reset();
		mRecordButton.setImageResource(R.drawable.record);
		enableChooseQuality(true);
		mPlayLayout.setVisibility(View.GONE);

	}

	private void updateRecordSaved(Object attach) {
		mRecordTimer.setRestartFlag(true);
		mRecordTimer.show();
		mRecordTimer.stopShowRecordTime();
		mRecordButton.setImageResource(R.drawable.record);
		enableChooseQuality(true);
		switch (mPlayState) {
		case 10:
		case 13:
		case 14:
			mPlayLayout.setVisibility(View.GONE);
			break;
		case 11:
			mPlayLayout.setVisibility(View.VISIBLE);
			break;
		case 12:
			mPlayLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	public boolean isRecording() {
		return mRecordState == 1;
	}

	public boolean isRecordPlaying() {
		return mPlayState == 11;
	}

	public boolean isPlayPause() {
		return mPlayState == 12;
	}

	public boolean isRecordPause() {
		return mRecordState == 2;
	}

	public void resetTimeView() {
		mRecordTimer.reset();
	}

	public boolean isInEditMode() {
		return mIsActionMode;
	}

	public void editMode(View view, int position) {
		// Entered only with rows present and the list expanded, and only once until the mode ends.
		if (mListAdapter.getCount() == 0 || !mListView.isExpand()) {
			return;
		}
		if (mIsActionMode)
			return;
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		boolean isFirstItem = false;
		// Without a tapped row, as from a menu entry, the first visible row anchors the action
		// mode and is left unchecked.
		if (view == null || position < 0) {
			position = mListView.getFirstVisiblePosition();
			view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
			isFirstItem = true;
		}
		if (view != null) {
			view.startActionMode(mActionModeCallback);
		}
		mIsActionMode = true;
		mListView.setItemChecked(position, !isFirstItem);
		mListAdapter.getItem(position).setChecked(isFirstItem ? false
				: true);
		mListAdapter.startActionMode(mListView);
		mActionModeCallback.setActionModeTitle(mListView.getCheckedItemCount(), getActivity()
				.getResources().getString(R.string.note_select_done));
		// The list view is in state 2 only while the action mode is open. onDestroyActionMode
		// resets it to 0 and animates the time layout back.
		mListView.setState(2);
		mTimeLayout.setVisibility(View.GONE);
		mRecordButton.setVisibility(View.GONE);
		recordTimeLayoutAnimation(false);
	}

	private class RecordItemClickListener implements AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!mListView.isCanClick()) {
				Log.e(TAG, "onItemClick can't click .........");
				return;
			}
			// During a call a tap only shows a toast.
			if (CallUtil.isIncall(getApplicationContext())) {
				showToast(R.string.error_busy_in_call);
			} else if (mIsActionMode) {
				// In action mode the list view has already toggled the row's check, so the adapter
				// item copies it and the title count is refreshed.
				boolean check = mListView.isItemChecked(position);
				ActionModeListItemEntry item = mListAdapter.getItem(position);
				item.setChecked(check);
				item.setAnimable(true);
				mListAdapter.notifyDataSetInvalidated();
				mActionModeCallback.setActionModeTitle(mListView.getCheckedItemCount(),
						getResources().getString(R.string.note_select_done));
			} else {
				// Normal tap: unless the row was handed back to an external caller, it becomes the
				// played row, and the panel opens now or after the shrink ends.
				if (!clickFromOtherModule(position)) {
					mCurrentPlayPosition = position;
					mState = 1;
					mListView.setState(mState);
					boolean result = mListView.setShrink();
					if (!result) {
						recordItemClickAnimation(true);
					}
				}
			}
		}

		/**
		 * Returns true, consuming the press, when the row was handed to an external caller or edit
		 * mode was entered. Returns false while scrolling or when the list is collapsed.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (!clickFromOtherModule(position)) {
				 if (mListView.isStartScroll()) {
					 Log.e(TAG, "onItemLongClick can't click .........");
					 return false;
				 } else if (mListView.isExpand()) {
					editMode(view, position);
				 } else {
					 return false;
				 }
			}
			return true;
		}
	}

	private class ListViewCallback implements RecordListView.OnCallback {

		/**
		 * mState 1 means a row tap started the shrink, so the play panel opens. Otherwise the
		 * shrink came from the record button, and the animations run only while recording.
		 */
		@Override
		public void shrinkAnimationEnd() {
			Log.d(TAG, "ListViewCallback shrinkAnimationEnd mState = " + mState);
			switch (mState) {
			case 1:
				recordItemClickAnimation(true);
				break;
			default:
				if (mIsRecording) {
					recordBtnAddAnimation();
					recordOverlayAnimation(true);
				}
				break;
			}
		}

		@Override
		public void expandAnimationEnd() {
			setViewVisibility(mTimeLayout, View.VISIBLE);
			setViewVisibility(mActionBarMask, View.INVISIBLE);
			setViewVisibility(mBigTime, View.GONE);
			// The edit menu is shown only when the list has rows. With no adapter yet it is left
			// as it is.
			MenuItem mEdit = getActivity().getMenuEdit();
			if ((mListAdapter != null && mListAdapter.getCount() == 0)) {
				if (mEdit != null) {
                    mEdit.setVisible(false);
                }
			} else if ((mListAdapter != null && mListAdapter.getCount() != 0)) {
				if (mEdit != null) {
                    mEdit.setVisible(true);
                }
			}
		}

		@Override
		public void recordListViewScrolling(boolean isNextExpand, float scrollPercentage) {
			// The percentage is flipped when the list is heading to expand, so the mask and the
			// clock move in opposite directions. Example: heading to expand at 0.25 gives mask
			// alpha 0.75 and clock fraction 0.25.
			if (isNextExpand) {
				scrollPercentage = 1 - scrollPercentage;
			}
			mActionBarMask.setAlpha(scrollPercentage);
			bigTimeAnimation(1 - scrollPercentage);
		}

		/**
		 * Heading to collapse, the time layout is hidden while the mask and the big clock are
		 * shown.
		 */
		@Override
		public void startScrolling(boolean isNextExpand) {
			if (!isNextExpand) {
				setViewVisibility(mTimeLayout, View.GONE);
				setViewVisibility(mActionBarMask, View.VISIBLE);
				setViewVisibility(mBigTime, View.VISIBLE);
			}
		}
	}

	/**
	 * Implemented by the host and returned by getCallback().
	 */
	public interface Callback {

		public boolean isRecordActiving();
		public void onupdateRecordIdel();
		public void onListChange();
		public boolean isRecordingOrPaused();
		public void notifyshowCABLayout();
	}

	SelectionActionModeCallback mActionModeCallback = new SelectionActionModeCallback();
	public class SelectionActionModeCallback implements ActionMode.Callback {

		MenuItem mDelete;
		MenuItem mEdit;
		MenuItem mShared;

		ActionMode mActionMode;

		public ActionMode getActionMode() {
			return mActionMode;
		}

		ActionModeMenuPopupWindow mMenuPopupWindow;
		ActionModeBackgroundHelper mActionModeBackgroundHelper;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getActivity().getMenuInflater().inflate(R.menu.menu_action_mode, menu);
			mActionMode = mode;
			mActionModeBackgroundHelper = new ActionModeBackgroundHelper(getActivity(), null);
			mActionModeBackgroundHelper.setActionModeColor();
			// Menu items are taken by index, so menu_action_mode must list delete, edit and share
			// in that order.
			mDelete = menu.getItem(0);
			mEdit = menu.getItem(1);
			mShared = menu.getItem(2);

			mMenuPopupWindow = new ActionModeMenuPopupWindow(getActivity(), mode);
			mMenuPopupWindow.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					// The popup's clear and select-all entries check or uncheck both the adapter
					// items and the list view, then update the title.
					case android.R.id.empty:
						clearAllChecks();
						break;
					case android.R.id.selectAll:
						for (int i = 0; i < mListAdapter.getCount(); i++) {
							mListAdapter.getItem(i).setChecked(true);
							mListView.setItemChecked(i, true);
						}
						setActionModeTitle(mListAdapter.getCount(),
								getResources().getString(R.string.note_select_done));
						break;
					}
					mMenuPopupWindow.dismiss();
				}
			});
			return true;
		}

		/**
		 * Unchecks both the adapter items and the list view's choice state so the two stay in
		 * step, then sets the title count to 0.
		 */
		public void clearAllChecks() {
			for (int i = 0; i < mListAdapter.getCount(); i++) {
				mListAdapter.getItem(i).setChecked(false);
				mListView.setItemChecked(i, false);
			}

			setActionModeTitle(0, getResources().getString(R.string.note_select_done));
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			mActionMode = mode;
			return true;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.edit_item:
				// Rename needs exactly one checked row. Any other count only shows a warning
				// toast.
				if (mListView.getCheckedItemCount() == 1) {
					Log.i(TAG, "onActionItemClicked position : "
							+ mListAdapter.getFirstCheckPosition());
					createRenameDialog(mListAdapter.getFirstCheckPosition(), mode);
				} else {
					Toast.makeText(getActivity(),
							getActivity().getResources().getString(R.string.record_edit_warning),
							Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.share_item:
				if (mListView.getCheckedItemCount() == 0) {
					Toast.makeText(getActivity(),
							getActivity().getResources().getString(R.string.record_share_warning),
							Toast.LENGTH_SHORT)
							.show();
					break;
				}
				Intent intent = new Intent();
				if (mListView.getCheckedItemCount() == 1) {
					intent.setAction(Intent.ACTION_SEND);
					ArrayList<Audio> audios = mListAdapter.getDatas();
					Audio audio = audios.get(mListAdapter.getFirstCheckPosition());
					Uri uri = Uri.fromFile(new File(audio.path));
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					ArrayList<Uri> uris = new ArrayList<Uri>();
					ArrayList<Audio> audios = mListAdapter.getCheckedAudios();
					for (Audio audio : audios) {
						Uri uri = Uri.fromFile(new File(audio.path));
						uris.add(uri);
					}
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				}
				intent.setType("audio/*");
				getActivity().startActivityForResult(
						Intent.createChooser(intent, getActivity().getResources().getString(R.string.record_share )), SHARE_REQUEST_CODE);
				break;
			case R.id.delete_item:
				// With nothing checked or an empty list the mode simply ends. Otherwise the
				// confirmation dialog decides.
				if ((mListView.getCheckedItemCount() == 0) || (mListAdapter.getCount() == 0)) {
					mode.finish();
				} else {
					showDeleteDialog(mode);
				}
				break;
			}
			return true;
		}

		/**
		 * Restores the normal colours and list mode, clears the list view's choices and animates
		 * the time layout and record button back in. The edit menu is shown only when rows exist.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mRecordButton.setColorFilter(null);
			mTimeLayout.setBackgroundColor(Color.BLACK);
			mIsActionMode = false;
			mActionModeBackgroundHelper.setNormalColor();
			if (mListView != null) {
				mListView.clearChoices();
				mListAdapter.notifyDataSetInvalidated();
			}
			mListAdapter.endActionMode();
			mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
			mListView.setState(0);
			recordTimeLayoutAnimation(true);
			MenuItem mEdit = getActivity().getMenuEdit();
			if ((mListAdapter != null && mListAdapter.getCount() == 0)) {
				if (mEdit != null) {
                    mEdit.setVisible(false);
                }
			} else if ((mListAdapter != null && mListAdapter.getCount() != 0)) {
				if (mEdit != null) {
                    mEdit.setVisible(true);
                }
			}
		}

		/**
		 * Popup: select-all is offered unless every row is checked, clear-all unless none is.
		 * Menu: nothing checked disables all three items, and more than one disables edit;
		 * disabled icons drop to alpha 56. Example: 3 of 5 checked enables both popup entries,
		 * delete and share, but not edit. Does nothing before onCreateActionMode.
		 */
		void setActionModeTitle(int selectCount, String txtFormat) {
			if (mMenuPopupWindow != null) {
				if (selectCount == 0) {
					mMenuPopupWindow.setSelectedAllEnable(true);
					mMenuPopupWindow.setCancelSelectedAllEnable(false);
				} else if (selectCount == mListAdapter.getCount()) {
					mMenuPopupWindow.setSelectedAllEnable(false);
					mMenuPopupWindow.setCancelSelectedAllEnable(true);
				} else {
					mMenuPopupWindow.setSelectedAllEnable(true);
					mMenuPopupWindow.setCancelSelectedAllEnable(true);
				}

				if (selectCount == 0) {
					mDelete.setEnabled(false);
					mEdit.setEnabled(false);
					mShared.setEnabled(false);
				} else if (selectCount != 1) {
					mDelete.setEnabled(true);
					mEdit.setEnabled(false);
					mShared.setEnabled(true);
				} else {
					mDelete.setEnabled(true);
					mEdit.setEnabled(true);
					mShared.setEnabled(true);
				}
				mDelete.getIcon().setAlpha(selectCount == 0 ? 56 : 255);
				mEdit.getIcon().setAlpha(selectCount == 0 ? 56 : (selectCount == 1 ? 255 : 56));
				mShared.getIcon().setAlpha(selectCount == 0 ? 56 : 255);

				String text = String.format(txtFormat, selectCount);
				mMenuPopupWindow.setActionModeTitle(text);
			}
		}
	}

	private int SHARE_REQUEST_CODE = 11;

	/**
	 * The share chooser returns here, and the action mode is closed whatever the result code.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SHARE_REQUEST_CODE) {
			ActionMode mMode = mActionModeCallback.getActionMode();
			if (mMode != null) {
				mMode.finish();
			}
		}
	}

	/**
	 * Unless LenovoSystemUtil.isMTK() returns true, a paused recording is stopped and saved when
	 * the screen stops. A recording in any other state is left as it is.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!LenovoSystemUtil.isMTK()) {
			if (getRecord().getRecordController() != null) {
				if (mRecordState == 2) {
					getRecord().stopRecord();
					saveRecord();
				}
			}
		}
	}
}
