/*
 * Reads a DbTable class once by reflection and sorts its DbField fields into the autoincrement
 * key, the other primary keys and the plain columns, which SqlBuilder uses to write statements.
 * Columns with a version above the table's own, and static upgradeN methods, are grouped by
 * version into TableUpgrade entries created on demand. All arrays are built in the constructor and
 * handed out as they are.
 */
package com.lenovo.common.ormdb;

import android.util.SparseArray;

import com.lenovo.common.ormdb.annotation.DbTable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The table a DbTable class maps to: its columns, keys and the upgrades of later versions.
 */
class TableInfo {
	/**
	 * What a version after the table's creation changes: the columns it adds, and the class's
	 * static upgrade&lt;version&gt;(SQLiteDatabase) method, run after them. Either may be absent.
	 */
	public static class TableUpgrade {
		public ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		public Method upgradeMethod;
	}

	/**
	 * Matches the whole method name, so "upgrade3" gives version 3, while "upgradeAll" or
	 * "doUpgrade3" do not match.
	 */
	private static final Pattern UPGRADE_METHOD = Pattern.compile("upgrade(\\d+)");

	private String mTableName;
	private int mCreateVersion;
	private ColumnInfo[] mAllColumns;
	private ColumnInfo mAutoIncrementPrimaryKey;
	private ColumnInfo[] mOtherPrimaryKeys;
	private ColumnInfo[] mOtherColumns;
	private SparseArray<TableUpgrade> mUpgrades = new SparseArray<TableUpgrade>();

	public TableInfo(Class<?> cls) throws DbException {
		mTableName = DbInnerUtil.getTableName(cls);
		mCreateVersion = cls.getAnnotation(DbTable.class).version();
		Field[] fields = DbInnerUtil.getDbFields(cls);
		// A null from DbInnerUtil.getDbFields means the class has no DbField fields, so it cannot
		// be mapped.
		if (fields == null) {
			throw new DbException(cls.getName() + " has no DbField");
		}
		ArrayList<ColumnInfo> keys = new ArrayList<ColumnInfo>();
		ArrayList<ColumnInfo> others = new ArrayList<ColumnInfo>();
		mAllColumns = new ColumnInfo[fields.length];
		for (int i = 0; i < fields.length; i++) {
			ColumnInfo ci = new ColumnInfo(fields[i]);
			mAllColumns[i] = ci;
			// Each field goes into exactly one group: non-key, key without autoincrement, or the
			// single autoincrement key. A second autoincrement key fails the whole class.
			if (!ci.column.primaryKey()) {
				others.add(ci);
			} else if (!ci.column.autoIncrement()) {
				keys.add(ci);
			} else if (mAutoIncrementPrimaryKey == null) {
				mAutoIncrementPrimaryKey = ci;
			} else {
				throw new DbException(mTableName + " has two autoincrement keys");
			}
			// A column newer than the table is kept both in mAllColumns and in its version's
			// upgrade. With table version 1 and a field at version 3, that field goes into upgrade
			// 3.
			if (ci.column.version() > mCreateVersion) {
				getUpgrade(ci.column.version()).columns.add(ci);
			}
		}
		mOtherPrimaryKeys = keys.toArray(new ColumnInfo[keys.size()]);
		mOtherColumns = others.toArray(new ColumnInfo[others.size()]);
		// Only methods declared on the class itself are searched, not inherited ones, and only
		// static ones are taken. They are made accessible so that private upgrade methods can be
		// called.
		for (Method method : cls.getDeclaredMethods()) {
			Matcher m = UPGRADE_METHOD.matcher(method.getName());
			if (m.matches() && Modifier.isStatic(method.getModifiers())) {
				method.setAccessible(true);
				getUpgrade(Integer.parseInt(m.group(1))).upgradeMethod = method;
			}
		}
	}

	/**
	 * Returns the upgrade for a version, adding an empty one first if needed, so that columns and
	 * a method of the same version end up in one entry.
	 */
	private TableUpgrade getUpgrade(int version) {
		TableUpgrade up = mUpgrades.get(version);
		if (up == null) {
			up = new TableUpgrade();
			mUpgrades.put(version, up);
		}
		return up;
	}

	public String getTableName() {
		return mTableName;
	}

	public int getCreateVersion() {
		return mCreateVersion;
	}

	/**
	 * The upgrades by version.
	 */
	public SparseArray<TableUpgrade> getUpgrades() {
		return mUpgrades;
	}

	public ColumnInfo[] getAllColumns() {
		return mAllColumns;
	}

	public boolean isPrimaryKeyAutoIncrement() {
		return mAutoIncrementPrimaryKey != null;
	}

	/**
	 * The autoincrement primary key, or null.
	 */
	public ColumnInfo getAutoIncrementPrimaryKey() {
		return mAutoIncrementPrimaryKey;
	}

	/**
	 * The primary keys SQLite does not number; together they key a row when there is no
	 * autoincrement key.
	 */
	public ColumnInfo[] getOtherPrimaryKeys() {
		return mOtherPrimaryKeys;
	}

	/**
	 * The columns that are no primary key.
	 */
	public ColumnInfo[] getOtherColumns() {
		return mOtherColumns;
	}
}
