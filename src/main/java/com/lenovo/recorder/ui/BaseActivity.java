/*
 * Base screen class that ties a view-injection helper, one hidden options item, a waiting dialog
 * and a list of segments into the activity lifecycle. onCreate loads the annotated fields, and
 * every setContentView or addContentView call then injects views into them. Lifecycle callbacks
 * fan out to segments added through addSegment, with resume and start passed on after the
 * superclass call and pause and stop before it. Record, play and service access come from
 * AudioController using the application context.
 */
package com.lenovo.recorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.ToastUtil;
import com.lenovo.recorder.app.ActivityCache;
import com.lenovo.recorder.app.AppDir;
import com.lenovo.recorder.app.AudioController;
import com.lenovo.recorder.app.IPlay;
import com.lenovo.recorder.app.IRecord;
import com.lenovo.recorder.app.IService;
import com.lenovo.recorder.ui.widget.WaitingDialog;

import java.util.ArrayList;

import lenovo.app.ActionBar;
import lenovo.app.ActionBarActivity;

/**
 * Registers with ActivityCache on create and unregisters in finish or onDestroy. Lifecycle calls
 * are forwarded to attached segments, and view injection runs again whenever content is set.
 */
public class BaseActivity extends ActionBarActivity {

	protected final String TAG = getClass().getSimpleName();

	/**
	 * Item id of the single menu item added in onPrepareOptionsMenu.
	 */
	private static final int MENU_QUALITY = 1;
	protected BaseActivity mContext;
	private Controller mController;
	public MenuItem recordMenu;
	/**
	 * Keeps its last value; only finish(int) changes it.
	 */
	private int mFinishTag = FINISH_TAG_NORMAL;
	private boolean showActionBar = true;
    //ActivitySegment List
    private ArrayList<ActivitySegment<?>> mSegments = new ArrayList<ActivitySegment<?>>();

	public static final int FINISH_TAG_NORMAL = 0;

	protected ViewInjection mViewInjection;

	private WaitingDialog mWaitingDialog;
	private ActionBar mActionBar;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.stack(TAG, "onCreate");
		ActivityCache.get().addActivity(this);
		mContext = this;
		mController = new Controller(this);
		// Fields are collected now, but views are assigned only once content is set, since none
		// exist yet.
		mViewInjection = new ViewInjection(this, BaseActivity.class);
		mViewInjection.loadFields();

		mActionBar = getActionBar();
		if (isShowActionBar()) {
			if (mActionBar != null) {
				mActionBar.show();
			}
		}

		// Empty hook, called after the action bar has been shown.
		customTitleBar();
	}

	/**
	 * Has no effect until onPrepareOptionsMenu has created recordMenu, and the next prepare hides
	 * the item again.
	 */
	public void setFirstMenuVisible(boolean visible) {
		if (recordMenu != null) {
			recordMenu.setVisible(visible);
		}
	}

	public void setSecondMenuVisible(boolean visible) {

	}

	public void setFirstMenuTitle(String title, int drawId) {
		if (recordMenu != null) {
			recordMenu.setTitle(title == null ? null : title);
			// Zero keeps the current icon.
			if (drawId != 0) {
				recordMenu.setIcon(drawId);
			}
		}
	}

	public void setSecondMenuTitle(String title, int drawId) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Created once with an empty title and cached; later calls reuse it.
		if (recordMenu == null) {
			recordMenu = menu.add(Menu.NONE, MENU_QUALITY, Menu.NONE, "");
			recordMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		// Hidden on every prepare, so a subclass must show it again after the menu is rebuilt.
		recordMenu.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onClickHome();
			return true;
		// Ids 0 and 2 match no item added in this class.
		case 0:
			// first menu
			onClickFirstMenu();
			return true;
		// Falls through to return false after showing the selector, so the item is reported as not
		// consumed.
		case MENU_QUALITY:
			showMenuQualitySeletor();
			break;
		case 2:
			// second menu
			onClickSecondMenu();
			return true;
		default:
			return false;
		}
		return false;
	}

	public void setRecordMenuVisible(boolean flag) {

	}

	public void showMenuQualitySeletor(){

	}

	public void onClickHome() {

	}

	public void onClickSecondMenu() {

	}

	public void onClickFirstMenu() {

	}

	public void customTitleBar() {
	}

	@Override
	public void finish() {
		// Order: unregister, close the dialog, then give each segment the finish tag before the
		// activity finishes.
		ActivityCache.get().removeActivity(this);
		dismissWaitingDialog();
		for (ActivitySegment<?> seg : mSegments){
			seg.onFinish(getFinishTag());
		}
		super.finish();
	}

	public void finish(int tag) {
		// Set before finish so that each segment's onFinish sees this tag.
		mFinishTag = tag;
		finish();
	}

	public int getFinishTag() {
		return mFinishTag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Segments resume after the activity, and in onPause they pause before it.
		mController.onResume();
        for (ActivitySegment<?> seg : mSegments){
            seg.onResume();
        }
	}

	@Override
	protected void onPause() {
		mController.onPause();
        for (ActivitySegment<?> seg : mSegments){
            seg.onPause();
        }
		super.onPause();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		 for (ActivitySegment<?> seg : mSegments){
		      seg.onNewIntent(intent);
		  }
	}
	@Override
	protected void onStart() {
		super.onStart();
		 for (ActivitySegment<?> seg : mSegments){
		      seg.onStart();
		  }
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		 for (ActivitySegment<?> seg : mSegments){
		      seg.onRestart();
		}
	}
	@Override
	protected void onStop() {
		 for (ActivitySegment<?> seg : mSegments){
		      seg.onStop();
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		LogUtil.stack(TAG, "onDestroy");
		// Also when destroyed without finish(), as on a configuration change.
		ActivityCache.get().removeActivity(this);
		dismissWaitingDialog();
		for (ActivitySegment<?> seg : mSegments){
			seg.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void addContentView(View view, android.view.ViewGroup.LayoutParams params) {
		// Injects again so that fields bound to views in the added content get assigned.
		super.addContentView(view, params);
		injectView();
	}

	protected void showWaitingDialog(String message) {
		// Closes any previous dialog so only one is referenced and shown at a time.
		dismissWaitingDialog();
		mWaitingDialog = new WaitingDialog(this, message);
		mWaitingDialog.show();
	}

	protected void showWaitingDialog(int messageRes) {
		showWaitingDialog(getString(messageRes));
	}

	protected void dismissWaitingDialog() {
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}

	protected void showToast(String message) {
		ToastUtil.show(this, message);
	}

	protected void showToast(int msgRes) {
		ToastUtil.show(this, msgRes);
	}

	protected void showLongToast(String msg) {
		ToastUtil.showLong(this, msg);
	}

	protected void showLongToast(int msgRes) {
		ToastUtil.showLong(this, msgRes);
	}

	private void injectView() {
		mViewInjection.injectView(new ViewInjection.FindViewMethod() {
			@Override
			public View findViewById(int resid) {
				return BaseActivity.this.findViewById(resid);
			}
		});
	}

	public boolean isShowActionBar() {
		return showActionBar;
	}

	public void setShowActionBar(boolean showActionBar) {
		this.showActionBar = showActionBar;
	}

	@Override
	public void setContentView(int id) {
		// Inflates without a parent, then goes through the View overload, which adds MATCH_PARENT
		// size params and injects views.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		injectView();
	}

	/**
	 * Each call asks AudioController, passing the application context rather than this activity.
	 */
	public IRecord getRecord() {
		return AudioController.getRecord(getApplicationContext());
	}

	public IPlay getPlay() {
		
		return AudioController.getPlay(getApplicationContext());
	}

	public IService getService() {
		return AudioController.getService(getApplicationContext());
	}
	
    /**
     * Requires a public no-argument constructor. The segment is attached, its onCreate runs, and
     * only then is it registered, so a failure at any step returns null and leaves it out of
     * lifecycle forwarding. Call this after setContentView, since onCreate looks up views.
     */
    protected <T extends ActivitySegment, L> T addSegment(Class<T> segmentClass, Bundle savedInstanceState, L callback){
        T segment = null;
        try {
            segment = segmentClass.newInstance();
            segment.attachActivity(this, callback);
            segment.onCreate(savedInstanceState);
            mSegments.add(segment);
        } catch (Exception e) {
            LogUtil.error(TAG, "addSegment", e);
            segment = null;
        }
        return segment;
    }
    
    protected AppDir getAppDir(){
    	return AppDir.getInstance();
    }
}
