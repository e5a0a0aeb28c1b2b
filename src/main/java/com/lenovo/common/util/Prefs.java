/*
 * Gives shared access to one private SharedPreferences store through the application context. read
 * returns the store, and edit returns a new editor whose changes the caller must apply or commit.
 */
package com.lenovo.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	private static final String SHARED_PREFS_NAME = "Sound_Recorder";
	public static final String SHARED_PREFS_KEY = SHARED_PREFS_NAME + "_Name";

	public static SharedPreferences read(Context context) {
		return context.getApplicationContext().getSharedPreferences(
				SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor edit(Context context) {
		return context.getApplicationContext()
				.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.edit();
	}
}
