/*
 * Hosts the sound recorder screen, joining a recording segment and an audio list segment in one
 * activity and switching between them: onPullup animates the time panel in and then starts
 * recording, while onPulldown animates it out and reloads the list. Three broadcast receivers are
 * registered in onCreate and unregistered in onDestroy. A custom exit broadcast or a font change
 * finishes the instance held in ActivityCache, and a font change first saves any active recording.
 * A contextual action mode drives multi-select deletion on the list. Pause and resume show or
 * cancel a recording notification, and resume offers to continue a recording that was paused but
 * not by the user.
 */
package com.lenovo.recorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.common.util.LenovoSystemUtil;
import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.TimerUtil;
import com.lenovo.common.util.ToastUtil;
import com.lenovo.recorder.app.ActivityCache;
import com.lenovo.recorder.app.AudioController;
import com.lenovo.recorder.app.IRecord;
import com.lenovo.recorder.common.adapter.LenovoAdapterCommon;
import com.lenovo.recorder.common.adapter.LenovoRoProperty;
import com.lenovo.recorder.ui.BaseActivity;
import com.lenovo.recorder.ui.InjectView;
import com.lenovo.recorder.ui.ViewInjection;
import com.lenovo.recorder.ui.audiolist.AudioListActivitySegment;
import com.lenovo.recorder.ui.audiolist.AudioListAdapter;
import com.lenovo.recorder.ui.record.RecordActivitySegment;

@SuppressLint("NewApi")
public class SoundRecorder extends BaseActivity implements
		RecordActivitySegment.Callback, AudioListActivitySegment.Callback {

	@InjectView(id = R.id.mainLayout)
	private RelativeLayout mMainLayout;

	/**
	 * Tag passed to ActivityCache.finish when an older instance is closed because a newer one
	 * replaces it; onCreate and onDestroy skip AudioController.destroy when getFinishTag() equals
	 * it, so the shared controller outlives that handover.
	 */
	public static final int FINISH_TAG_MULTI_ACTIVITY = 1;

	/**
	 * Captured in onPrepareActionMode, so it stays null until the selection action mode has been
	 * prepared; onCheckBoxNum enables it only while at least one item is checked.
	 */
	private MenuItem menuDelete;

	/**
	 * Built once on the first resume that needs it, reused on later resumes, and dismissed in
	 * onDestroy.
	 */
	private AlertDialog recorderDlg;

	private RecordActivitySegment mRecordSegment;
	private AudioListActivitySegment mAudioListSegment;

	/**
	 * True while the recording panel is shown instead of the list; read by onKeyDown and
	 * onDestroyActionMode, and by the next instance's onCreate to restore the panel.
	 */
	private boolean mRecordVisable = false;
	/**
	 * Select-all state, flipped by the header and action-mode select-all controls and reset to
	 * false by onClickHome and by back handling in selection mode.
	 */
	private boolean mSelAll = false;
	/**
	 * Set by the first back press, which shows the exit toast; a later back press with the flag
	 * set can then reach super.onKeyDown. onResume, notifyshowCABLayout and the end of the pull-up
	 * animation clear it.
	 */
	private boolean isExitFlag = false;
	/**
	 * Set when the exit broadcast arrives; while it is true, onCreate does not finish a cached
	 * earlier instance.
	 */
	private boolean isMsgReceiveFlag = false;
	/**
	 * Guards receiver registration so each receiver is registered at most once per instance;
	 * onDestroy resets these guards after unregistering.
	 */
	private boolean isLanguageReceiver = false;
	private boolean isHeadSetPluginReceiver = false;

	private View modeView;
	public MenuItem mQualityMenuItem;
	public MenuItem mEditRecordMenu;

	private SelectionActionModeCallback mSelectionActionModeCallback = new SelectionActionModeCallback();

	/**
	 * Acts only on the custom "SoundRecorderChangeAndExit" action: it marks the exit as
	 * broadcast-driven before cleanTask finishes the cached instance.
	 */
	private BroadcastReceiver mBroadcastLanguageChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.log(TAG, "AudioService--action: " + action);
			if (action.equals("SoundRecorderChangeAndExit")) {
				isMsgReceiveFlag = true;
				cleanTask();
			}
		}
	};

	private BroadcastReceiver mBroadcastLocalFontChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The extra defaults to false, so configuration broadcasts without the font flag leave
			// the activity untouched.
			boolean flag = intent.getBooleanExtra(
					"android.intent.extra.configuration.font_changed", false);
			Log.i("AudioService", "AudioService--action: " + action
					+ "--flag: " + flag);

			if (action
					.equals(Intent.ACTION_CONFIGURATION_CHANGED)
					&& flag) {

				// Only an active or paused recording is kept: the notification is cancelled and
				// the segment is marked for saving before the recording stops.
				if (getRecord() != null
						&& null != mRecordSegment
						&& (mRecordSegment.isActiving() || mRecordSegment
								.isRecordPause())) {
					// 字体变化之后保存录音
					getRecord().cancelNotification();
					mRecordSegment.setActiveSaveRecorder();
					getRecord().stopRecord();

				}

				// Runs on every font change, whether or not a recording was saved.
				cleanTask();
			}
		}
	};

	private BroadcastReceiver mHeadSetPluginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!action.equals(Intent.ACTION_HEADSET_PLUG)) {
				return;
			}
			// The list is refreshed on any headset plug event that carries a state extra, for
			// plugging in and unplugging alike.
			if (intent.hasExtra("state") && null != mAudioListSegment) {
				mAudioListSegment.notifyDataChange();
			}

		}
	};

	/**
	 * Has an effect only when isLvp() is true; each click flips mSelAll and applies the new state
	 * to every audio item.
	 */
	View.OnClickListener selAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (LenovoSystemUtil.isLvp()) {
				mSelAll = !mSelAll;
				onChangeHeadSelAll(mSelAll);
			}
		}
	};

	/**
	 * Leaves selection mode before the list segment shows its delete confirmation.
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideCABLayout();
			mAudioListSegment.showDeleteDialog();
		}
	};

	/**
	 * Looks up the cached instance of this class. If there is one, it is finished with the
	 * multi-activity tag and the audio controller is destroyed; with none cached, nothing happens.
	 */
	private void cleanTask() {

		// 多任务处理
		SoundRecorder preSoundRecorder = (SoundRecorder) ActivityCache.get()
				.getActivity(this.getClass());

		if (preSoundRecorder != null) {

			LogUtil.log(TAG, "finish pre SoundRecorder");

			ActivityCache.get().finish(this.getClass(),
					SoundRecorder.FINISH_TAG_MULTI_ACTIVITY);

			AudioController.destroy();

		}

	}

	/**
	 * Receivers are registered before super.onCreate so that a broadcast arriving during setup is
	 * seen. Any earlier cached instance is then closed, carrying its panel state over, before the
	 * layout, segments and audio controller are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 多任务处理
		SoundRecorder preSoundRecorder = null;

		boolean showRecord = false;

		// 语言切换接收广播
		if (!isLanguageReceiver) {

			isLanguageReceiver = true;

			IntentFilter filter = new IntentFilter();

			filter.addAction("SoundRecorderChangeAndExit");

			registerReceiver(mBroadcastLanguageChangeReceiver, filter);

			IntentFilter localfilter = new IntentFilter();

			localfilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

			registerReceiver(mBroadcastLocalFontChangeReceiver, localfilter);

		}

		if (!isHeadSetPluginReceiver) {
			isHeadSetPluginReceiver = true;

			IntentFilter filter = new IntentFilter();

			filter.addAction(Intent.ACTION_HEADSET_PLUG);

			registerReceiver(mHeadSetPluginReceiver, filter);
		}

		// 多任务处理
		preSoundRecorder = (SoundRecorder) ActivityCache.get().getActivity(
				this.getClass());

		Log.i("AudioService", "AudioService--isMsgReceiveFlag: "
				+ isMsgReceiveFlag + "--preSoundRecorder: " + preSoundRecorder);

		// An exit broadcast sets isMsgReceiveFlag, which keeps the earlier instance alive here;
		// otherwise it is finished and its mRecordVisable decides whether this instance opens on
		// the recording panel.
		if (preSoundRecorder != null && !isMsgReceiveFlag) {

			LogUtil.log(TAG, "finish pre SoundRecorder");

			ActivityCache.get().finish(this.getClass(),
					SoundRecorder.FINISH_TAG_MULTI_ACTIVITY);

			if (null != mRecordSegment) {
				mRecordSegment.handleBack();
			}

			if (getFinishTag() != FINISH_TAG_MULTI_ACTIVITY) {

				AudioController.destroy();

			}

			showRecord = preSoundRecorder.mRecordVisable;

		}

		super.onCreate(savedInstanceState);
		View demoView = LayoutInflater.from(this).inflate(R.layout.record_main,
				null);

		modeView = demoView;

		setContentView(demoView);

		setNonFullScreenAttribute();

		// Resolves the @InjectView fields, such as mMainLayout, against the content view, so it
		// must run after setContentView.
		mViewInjection.injectView(new ViewInjection.FindViewMethod() {
			@Override
			public View findViewById(int id) {
				return mContext.findViewById(id);
			}
		});

		mRecordSegment = addSegment(RecordActivitySegment.class,
				savedInstanceState, this);

		mAudioListSegment = addSegment(AudioListActivitySegment.class,
				savedInstanceState, this);

		// Initialised only after any earlier instance has been finished and its controller
		// possibly destroyed.
		AudioController.init(getApplicationContext());

		// Puts the list into its normal state and hides both custom menu items.
		customTitleBar();

		// 多任务处理曾经处于录音状态
		if (showRecord || mRecordSegment.fromOtherModule()) {
			mRecordSegment.mTimeLayout.setVisibility(View.VISIBLE);

			mRecordVisable = true;

			mAudioListSegment.setVisiable(false);

			mAudioListSegment.setFromOtherModule(true);

			mRecordSegment.setVisiable(true);

		}

		isExitFlag = false;

	}

	/**
	 * On tablets the window is sized to a fraction of the display: 86% by 70% in portrait and 66%
	 * by 86% in landscape. For a 1200x1920 portrait display that gives (int)(1200*0.86)=1032 by
	 * (int)(1920*0.7)=1344, with a dim amount of 0.5 and blur behind. Every other device is locked
	 * to portrait.
	 */
	public void setNonFullScreenAttribute() {
		if (LenovoAdapterCommon.getInstance().getDevice() == LenovoRoProperty.Device.TABLET) {
			Display d = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = getWindow().getAttributes();

			boolean isPortrait = (d.getWidth() < d.getHeight());

			int width = (int) (d.getWidth() * (isPortrait ? 0.86f : 0.66f));
			int height = (int) (d.getHeight() * (isPortrait ? 0.7f : 0.86f));
			p.height = height;
			p.width = width;
			p.dimAmount = 0.5f;

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

			getWindow().setAttributes(p);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Recomputing on configuration change makes the tablet window follow the new orientation's
	 * width and height.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setNonFullScreenAttribute();

	}

	@Override
	protected void onStop() {
		if (null != mRecordSegment && mRecordSegment.isRecording()) {

		}
		super.onStop();

	}

	/**
	 * The record segment handles back first, then the audio controller is destroyed unless this
	 * instance was replaced by a newer one. The registration guards are reset and the three
	 * receivers from onCreate are unregistered.
	 */
	@Override
	protected void onDestroy() {

		if (null != mRecordSegment) {
			mRecordSegment.handleBack();
		}

		if (getFinishTag() != FINISH_TAG_MULTI_ACTIVITY) {

			AudioController.destroy();

		}

		isMsgReceiveFlag = false;
		isExitFlag = false;
		isLanguageReceiver = false;
		isHeadSetPluginReceiver = false;

		// 语言切换注销广播
		unregisterReceiver(mBroadcastLanguageChangeReceiver);

		unregisterReceiver(mBroadcastLocalFontChangeReceiver);

		unregisterReceiver(mHeadSetPluginReceiver);

		if (null != recorderDlg) {
			recorderDlg.dismiss();
		}

		super.onDestroy();

	}

	@Override
	public void showMenuQualitySeletor() {
		if (null != mRecordSegment) {
			// 录音中或暂停时不允许设置质量
			if (mRecordSegment.mRecordState == IRecord.STATE_RECORDING
					|| mRecordSegment.mRecordState == IRecord.STATE_PAUSE) {
				ToastUtil.show(getApplicationContext(),
						getString(R.string.record_stop_action_first));
				return;
			}

			mRecordSegment.showMenuQualitySeletor();

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// 实现增加设置的功能
		String subMenuStr = getString(R.string.record_set_record_quality);

		setFirstMenuTitle(subMenuStr, R.drawable.record_list_arr);

		// 从其他模块进入时不显示质量设置
		if (mRecordSegment != null) {
			if (mRecordSegment.fromOtherModule()) {
				setFirstMenuVisible(false);
			} else {
				setFirstMenuVisible(true);
			}
		}

		return true;
	}

	private void onChangeHeadSelAll(boolean selAll) {
		if (selAll) {
			mAudioListSegment.setAudiosChecked(true);
		} else {
			mAudioListSegment.setAudiosChecked(false);
		}
	}

	/**
	 * Same as hideCABLayout except that it does not call finishActionMode; it is used from inside
	 * the action mode callback, where the mode is finished separately or is already being
	 * destroyed.
	 */
	private void hideCABLayoutEx() {
		if (LenovoSystemUtil.isLvp()) {
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setHomeButtonEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(false);
			getActionBar().setTitle(R.string.app_name);
			getActionBar().setDisplayShowTitleEnabled(true);
		}

		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(false);

		setRecordMenuVisible(true);

		// Nothing more to do if the recording layout is already visible, or if there is no record
		// segment.
		if (mRecordSegment == null
				|| mRecordSegment.mRecordLayout.getVisibility() == View.VISIBLE) {
			return;
		}

		// The layout becomes visible only when the enter animation ends, and the animation starts
		// 500 ms after the call; a missing animation resource leaves the layout hidden.
		final Animation showAction = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.note_dialog_enter);
		if (null == showAction) {
			LogUtil.error(TAG, "showAction animation is null");
			return;
		}

		// 动画结束后显示录音布局
		showAction.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mRecordSegment.mRecordLayout.setVisibility(View.VISIBLE);
			}
		});

		TimerUtil.runDelay(new Runnable() {
			@Override
			public void run() {
				mRecordSegment.mRecordLayout.startAnimation(showAction);
			}
		}, 500);
	}

	/**
	 * Leaves selection mode: restores the plain action bar, finishes the action mode, shows the
	 * record menu again and animates the hidden recording layout back into view after a 500 ms
	 * delay.
	 */
	private void hideCABLayout() {
		if (LenovoSystemUtil.isLvp()) {
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setHomeButtonEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(false);
			getActionBar().setTitle(R.string.app_name);
			getActionBar().setDisplayShowTitleEnabled(true);
		}

		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(false);
		getActionBar().finishActionMode();
		setRecordMenuVisible(true);

		if (mRecordSegment == null
				|| mRecordSegment.mRecordLayout.getVisibility() == View.VISIBLE) {
			return;
		}

		final Animation showAction = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.note_dialog_enter);
		if (null == showAction) {
			LogUtil.error(TAG, "showAction animation is null");
			return;
		}

		// 动画结束后显示录音布局
		showAction.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mRecordSegment.mRecordLayout.setVisibility(View.VISIBLE);
			}
		});

		TimerUtil.runDelay(new Runnable() {
			@Override
			public void run() {
				mRecordSegment.mRecordLayout.startAnimation(showAction);
			}
		}, 500);
	}

	/**
	 * Enters selection mode: the recording layout is hidden and the record menu disappears. When
	 * isLvp() is true, the action bar also gets an up indicator and custom view, and the list
	 * switches to its delete state.
	 */
	private void showCABLayout() {
		if (mRecordSegment.mRecordLayout != null) {
			mRecordSegment.mRecordLayout.setVisibility(View.GONE);
		}

		if (LenovoSystemUtil.isLvp()) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeAsUpIndicator(R.drawable.record_cab_head_back_bg);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setActionModeTitle(getString(R.string.app_name));

			mAudioListSegment.setState(AudioListActivitySegment.STATE_SHOW_DELETE);
		}

		setRecordMenuVisible(false);

	}

	@Override
	public void customTitleBar() {
		onClickHome();

		setFirstMenuVisible(false);
		setSecondMenuVisible(false);

	}

	@Override
	public void onClickHome() {
		if (null != mAudioListSegment) {
			mAudioListSegment.cancleBoxHideCAB();
			mAudioListSegment.setState(AudioListActivitySegment.STATE_NORMAL);
		}

		hideCABLayout();

		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(false);
		mSelAll = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && !mRecordSegment.isRecording()
				&& !mRecordSegment.isRecordPause() && getListAdapter() != null
				&& getListAdapter().getListState() == AudioListActivitySegment.STATE_SHOW_DROP) {
			isExitFlag = false;
			mAudioListSegment.handleBack();
		} else if (!mRecordSegment.isRecording()
				&& !mRecordSegment.isRecordPause() && getListAdapter() != null
				&& getListAdapter().getListState() == AudioListActivitySegment.STATE_NORMAL
				&& !mRecordVisable && !isExitFlag && keyCode == KeyEvent.KEYCODE_BACK
				&& !mRecordSegment.isActiving()) {

			// 再按一次返回键退出
			isExitFlag = true;

			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.exit_message_info),
					Toast.LENGTH_SHORT).show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && isExitFlag
				&& mAudioListSegment.handleBack()) {
			mSelAll = false;
			mAudioListSegment.setAudiosChecked(false);

			getListAdapter().notifyDataSetChanged();

			hideCABLayout();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && mRecordVisable) {
			onPulldown(false);
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	public void onPullup() {
		// set the animation parameter
		Animation showAction = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		showAction.setDuration(500);

		// add and animation listener
		showAction.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mRecordSegment.startRecord();
				isExitFlag = false;
			}
		});

		mAudioListSegment.setAudiosChecked(false);
		mAudioListSegment.setAudiosDrop(false);
		mAudioListSegment.notifyDataChange();

		mRecordSegment.mTimeLayout.startAnimation(showAction);
		mRecordSegment.mTimeLayout.setVisibility(View.VISIBLE);

		mRecordVisable = true;

		mAudioListSegment.setVisiable(false);
		mRecordSegment.setVisiable(true);

	}

	@Override
	public void onupdateRecordIdel() {
		if (null != mRecordSegment) {
			mRecordSegment.updateRecordIdelInit();
		}
	}

	@Override
	public void onPulldown(boolean auto) {
		if (!auto) {
			mRecordSegment.handleBack();
		}

		// set the animation parameter
		Animation hideAction = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);

		hideAction.setDuration(500);

		mRecordSegment.mTimeLayout.startAnimation(hideAction);
		mRecordSegment.mTimeLayout.setVisibility(View.GONE);

		mRecordVisable = false;
		mAudioListSegment.setVisiable(true);

		mAudioListSegment.loadAudios();
		mRecordSegment.setVisiable(false);

	}

	@Override
	public boolean isRecordActiving() {
		return mRecordSegment.isActiving();
	}

	/**
	 * Delegates to the list segment, which is expected to exist by the time callers run.
	 */
	public AudioListAdapter getListAdapter() {
		return mAudioListSegment.getListAdapter();
	}

	// 更新多选模式下的标题和删除按钮状态
	@Override
	public void onCheckBoxNum(boolean selAll, int num) {
		if (LenovoSystemUtil.isLvp()) {
			mSelAll = selAll;
			if (selAll) {
				getActionBar().setActionModeSeletedAllTitle(
						getString(R.string.record_cancel_select_all));
			} else {
				getActionBar().setActionModeSeletedAllTitle(
						getString(R.string.record_select_all));
			}

			if (num != 0) {

				getActionBar().setActionModeTitle(
						getString(R.string.note_select_done) + " " + num + " "
								+ getString(R.string.note_count));
				menuDelete.setEnabled(true);
			} else {
				getActionBar().setActionModeTitle(
						getString(R.string.note_please_select));
				menuDelete.setEnabled(false);
			}
		}
	}

	@Override
	public void onListChange() {
		if (null != mAudioListSegment) {
			mAudioListSegment.loadAudios();
			mAudioListSegment.setState(AudioListActivitySegment.STATE_NORMAL);
		}
		if (getListAdapter() != null) {
			getListAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void setRecordMenuVisible(boolean flag) {
		if (recordMenu != null) {
			recordMenu.setVisible(flag);
		}
	}

	@Override
	public void notifyshowCABLayout() {
		isExitFlag = false;
		modeView.startActionMode(mSelectionActionModeCallback);

		showCABLayout();

	}

	/**
	 * Menu and click handling for the multi-select action mode over the audio list.
	 */
	private class SelectionActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getMenuInflater().inflate(R.menu.option_with_mode, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Refreshed on every prepare, so the field always points at this mode's delete item.
			menuDelete = menu.findItem(R.id.clear_item);

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			// Flips select-all for every audio and swaps the action bar's select-all title to
			// match.
			case android.R.id.selectAll:
				mSelAll = !mSelAll;
				onChangeHeadSelAll(mSelAll);
				if (mSelAll) {
					getActionBar().setActionModeSeletedAllTitle(
							getString(R.string.record_cancel_select_all));
				} else {
					getActionBar().setActionModeSeletedAllTitle(
							getString(R.string.record_select_all));
				}

				break;
			// Leaves the selection UI without finishing the mode, shows the delete dialog, then
			// finishes the action mode through the action bar.
			case R.id.clear_item:
				hideCABLayoutEx();
				mAudioListSegment.showDeleteDialog();
				getActionBar().finishActionMode();

				break;

			default:
				mode.finish();
				break;
			}

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			if (null != mAudioListSegment && mAudioListSegment.handleBack()) {
				mSelAll = false;
				mAudioListSegment.setAudiosChecked(false);

				getListAdapter().notifyDataSetChanged();

				hideCABLayoutEx();
			}

			if (mRecordVisable) {
				onPulldown(false);
			}
		}

	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onResume() {

		super.onResume();

		isExitFlag = false;

		if (getRecord() != null) {
			// 回到前台时取消通知
			getRecord().cancelNotification();
		}

		if (null != mAudioListSegment
				&& !mRecordSegment.isRecording()
				&& getListAdapter() != null
				&& getListAdapter().getListState() == AudioListActivitySegment.STATE_NORMAL
				&& getListAdapter().getDeleteNotes().size() <= 0) {

			mAudioListSegment.loadAudios();
		}

		// A recording paused but not by the user triggers the dialog: OK clears the flag and
		// resumes recording; cancel clears it, marks the recording for saving, reloads the list,
		// sets the phone-entry flag and stops. In every other case an existing dialog is
		// cancelled.
		if (null != mRecordSegment && mRecordSegment.isRecordPause()
				&& !mRecordSegment.getActivePauseByUser()) {

			Log.i("AudioService",
					"AudioService--mRecordSegment: "
							+ mRecordSegment
							+ "--flag1: "
							+ mRecordSegment.isRecordPause()
							+ "--flag2: "
							+ (!mRecordSegment.getActivePauseByUser() ? true
									: false));

			if (null == recorderDlg) {

				recorderDlg = new AlertDialog.Builder(this).create();

				recorderDlg.setTitle(R.string.lenovo_recorder_dialog_title);

				recorderDlg.setMessage(getString(R.string.lenovo_recorder_dialog_msg));

				recorderDlg.setButton(
						getString(R.string.lenovo_recorder_dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mRecordSegment.setActivePauseByUserFlag(false);

								mRecordSegment.startRecord();

							}
						});
				recorderDlg.setButton2(
						getString(R.string.lenovo_recorder_dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mRecordSegment.setActivePauseByUserFlag(false);

								mRecordSegment.setActiveSaveRecorder();

								if (null != mAudioListSegment) {
									mAudioListSegment.loadAudios();
								}

								mRecordSegment.setTelPhoneEnterFlag(true);

								getRecord().stopRecord();

								recorderDlg.dismiss();

							}
						});

			}

			recorderDlg.show();

		} else {

			if (null != recorderDlg) {
				recorderDlg.cancel();
			}
		}
	}

	@Override
	protected void onPause() {
		if (getRecord() != null) {
			if (mRecordSegment.isRecording()) {
				// 当进入后台的时候，显示通知
				getRecord().showNotification();
			}
		}
		super.onPause();
	}

	@Override
	public boolean isRecordingOrPaused() {
		return mRecordSegment.isRecordingOrPaused();
	}

}
