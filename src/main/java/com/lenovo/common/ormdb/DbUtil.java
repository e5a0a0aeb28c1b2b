/*
 * Turns ContentValues into DbFieldValue pairs in key-set order, one per key. Returns null, not an
 * empty array, for null or empty input.
 */
package com.lenovo.common.ormdb;

import android.content.ContentValues;

import com.lenovo.common.ormdb.DbManager.DbFieldValue;

import java.util.Iterator;

public class DbUtil {
	public static DbFieldValue[] convert(ContentValues cv) {
		DbFieldValue[] values = null;
		if (cv != null && cv.size() != 0) {
			values = new DbFieldValue[cv.size()];
			int i = 0;
			DbFieldValue value = null;
			String name = null;
			for (Iterator<String> it = cv.keySet().iterator(); it.hasNext(); i++) {
				name = it.next();
				value = new DbFieldValue(name, cv.get(name));
				values[i] = value;
			}
		}
		return values;
	}
}
