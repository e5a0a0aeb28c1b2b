/*
 * Holds a piece of an activity's behaviour outside the activity class. BaseActivity.addSegment
 * creates it, calls attachActivity and then onCreate, which injects the segment's annotated fields
 * from the activity's current views. After that the activity forwards lifecycle events to the
 * empty hooks, and the helper methods pass through to the attached activity.
 */
package com.lenovo.recorder.ui;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.lenovo.recorder.app.AppDir;
import com.lenovo.recorder.app.IPlay;
import com.lenovo.recorder.app.IRecord;
import com.lenovo.recorder.app.IService;

/**
 * ActivitySegment is a segment of BaseActivity, which can process the different type content 
 * of the BaseActivity. You can separate the different functionalities to the segment which makes activity
 * more clear and readable
 * @param <L> the call back interface
 */
public class ActivitySegment<L> {

	/**
	 * Simple name of the runtime subclass, not of ActivitySegment.
	 */
	protected final String TAG = getClass().getSimpleName();
	
	private BaseActivity mActivity;
	
	private ViewInjection mViewInjection;

	/**
	 * Callback passed to addSegment; it is null if the caller passed none.
	 */
	private L mListener;
	
	/**
	 * Attach the activity and the callback to the segment
	 * @param activity
	 * @param listener
	 */
	void attachActivity(BaseActivity activity, L listener){
		// Must happen before any other call, because every delegating method below dereferences
		// mActivity.
		this.mActivity = activity;
		this.mListener = listener;
	}
	
	/**
	 * Get the segment's parent activity. 
	 */
	protected BaseActivity getActivity(){
		return mActivity;
	}
	
	protected void onCreate(Bundle savedInstanceState){
		// The field scan starts at the concrete subclass and is bounded by ActivitySegment.
		mViewInjection = new ViewInjection(this, ActivitySegment.class);
		mViewInjection.loadFields();
		// Looks views up in the activity's window, so the activity must already have its content
		// set; ids not found leave their fields null. Injection runs only here, not again when the
		// activity later changes its content.
		mViewInjection.injectView(new ViewInjection.FindViewMethod() {
			@Override
			public View findViewById(int resid) {
				return ActivitySegment.this.findViewById(resid);
			}
		});
	}
	
	/**
	 * Empty hooks that BaseActivity calls in lifecycle order; subclasses override the ones they
	 * need.
	 */
	protected void onNewIntent(Intent intent){};
	
	protected void onStart(){};
	
	protected void onRestart(){};
	
	protected void onResume(){};
	
	protected void onStop(){};
	
	protected void onPause(){};
		
	protected void onDestroy(){};
	
	/**
	 * Receives the activity's finish tag, which is FINISH_TAG_NORMAL unless finish(int) set
	 * another.
	 */
	protected void onFinish(int tag){};
	
	protected Intent getIntent(){
		return mActivity.getIntent();
	}
	
	protected View findViewById(int id){
		return mActivity.findViewById(id);
	}

	protected void showWaitingDialog(String message) {
		mActivity.showWaitingDialog(message);
	}

	protected void showWaitingDialog(int messageRes) {
		mActivity.showWaitingDialog(messageRes);
	}

	protected void dismissWaitingDialog() {
		mActivity.dismissWaitingDialog();
	}

	protected void showToast(String message) {
		mActivity.showToast(message);
	}

	protected void showToast(int msg) {
		mActivity.showToast(msg);
	}

	protected void showLongToast(String msg) {
		mActivity.showLongToast(msg);
	}

	protected void showLongToast(int msg) {
		mActivity.showLongToast(msg);
	}
	
	protected IRecord getRecord() {
		return mActivity.getRecord();
	}

	protected IPlay getPlay() {
		return mActivity.getPlay();
	}

	protected IService getService() {
		return mActivity.getService();
	}
	
	protected Context getApplicationContext(){
		return mActivity.getApplicationContext();
	}
	
	protected String getString(int id){
		return mActivity.getString(id);
	}
	
	protected String getString(int id, Object... formatArgs){
		return mActivity.getString(id, formatArgs);
	}
	
	protected Resources getResources(){
		return mActivity.getResources();
	}
	
	protected L getCallback(){
		return mListener;
	}
	
	protected ActionBar getActionBar(){
		return mActivity.getActionBar();
	}
	
	protected LoaderManager getLoaderManager(){
		return mActivity.getLoaderManager();
	}
	
	protected AppDir getAppDir(){
		return mActivity.getAppDir();
	}
	
	protected void runOnUiThread(Runnable runnable){
		mActivity.runOnUiThread(runnable);
	}
}
