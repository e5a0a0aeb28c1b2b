/*
 * Stores an optional fragment; the lifecycle hooks do nothing, and isFragment reports whether a
 * non-null fragment was given.
 */
package com.lenovo.recorder.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

class Controller {
	private Fragment mFragment = null;
	Controller(Activity activty) {
	}
	Controller(Fragment frag) {
		mFragment = frag;
	}
	
	void onResume() {
	}
	void onPause() {
	}
	
	boolean isFragment(){
		return mFragment != null;
	}
}
