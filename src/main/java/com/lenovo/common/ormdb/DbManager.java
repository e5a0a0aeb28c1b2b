/*
 * Maps annotated classes to SQLite tables and runs create, upgrade, insert, update, delete and
 * query statements built by SqlBuilder, turning cursor rows back into objects through reflection.
 * Every data method takes the lock mSyncObject and brackets its work with doBegin and doEnd. While
 * CLOSE_DB is true these open the database before each call and close it afterwards, unless a
 * transaction begun here is running. While CLOSE_DB is false the connection stays open and
 * doException reopens it after a failure. The class map is filled once in the constructor and read
 * by onCreate, onUpgrade and every table lookup.
 */
package com.lenovo.common.ormdb;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lenovo.common.ormdb.annotation.DbTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(11)
public class DbManager extends SQLiteOpenHelper {
	private final String TAG = DbManager.class.getSimpleName();
	/**
	 * Only classes annotated with DbTable whose TableInfo was built without a DbException get in
	 * here, and every data method returns false or null for a class that is not a key.
	 */
	private HashMap<Class<?>, TableInfo> mClassTableMap = new HashMap<Class<?>, TableInfo>();
	private HashMap<String, TableInfo> mNameTableMap = new HashMap<String, TableInfo>();
	/**
	 * The version given to the constructor, used by onCreate as the create version of every table.
	 */
	private int mCurVersion;
	/**
	 * Guards db, mInTransaction and all database calls except the bare db calls in endTransaction
	 * and setTransactionSuccessful.
	 */
	private Object mSyncObject = new Object();

	/**
	 * 特殊的修正（即每次用完关闭数据库，再打开）
	 */
	private SQLiteDatabase db;
	/**
	 * Starts true, so each call opens and closes the database on its own; setClose switches to one
	 * long-lived connection.
	 */
	private boolean CLOSE_DB = true;
	/**
	 * Set while a transaction begun through this class is open in close-after-use mode, so doEnd
	 * leaves the connection open until endTransaction.
	 */
	private boolean mInTransaction;

	/**
	 * A column name and direction for an ORDER BY clause; the one-argument constructor sorts
	 * ascending.
	 */
	public static class DbOrder {
		public String name;
		public boolean asc;

		public DbOrder(String name, boolean asc) {
			this.name = name;
			this.asc = asc;
		}

		public DbOrder(String name) {
			this(name, true);
		}
	}

	/**
	 * A column name and value pair that SqlBuilder turns into WHERE or SET terms.
	 */
	public static class DbFieldValue {
		public String name;
		public Object value;

		public DbFieldValue(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * A null or empty table list leaves the map empty, so onCreate creates nothing; a class whose
	 * TableInfo fails is logged and skipped rather than thrown.
	 */
	public DbManager(Context context, String name, int version,
			ArrayList<Class<?>> tables, DbLog log) {
		super(context.getApplicationContext(), name, null, version);
		setLog(log);
		mCurVersion = version;
		if (tables != null && tables.size() > 0) {
			for (Class<?> cls : tables) {
				if (cls != null && cls.isAnnotationPresent(DbTable.class)) {
					try {
						TableInfo ti = new TableInfo(cls);
						mClassTableMap.put(cls, ti);
						mNameTableMap.put(ti.getTableName(), ti);
					} catch (DbException e) {
						LogUtil.error(TAG, "DbManager", e);
					}
				}
			}
		}
	}

	public void setClose(boolean close) {
		CLOSE_DB = close;
	}

	public void setLog(DbLog log) {
		LogUtil.setLog(log);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failing CREATE statement is only logged, and the remaining tables are still created.
		if (mClassTableMap != null && !mClassTableMap.isEmpty()) {
			for (Map.Entry<Class<?>, TableInfo> item : mClassTableMap.entrySet()) {
				try {
					String sql = SqlBuilder.getCreateTableSql(item.getValue(),
							mCurVersion);
					db.execSQL(sql);
				} catch (Exception e) {
					LogUtil.error(TAG, "onCreate", e);
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps run in order from 2 up to newVersion, and only those above oldVersion apply: going
		// from 3 to 5, steps 2 and 3 are skipped and steps 4 then 5 run.
		for (int version = 2; version <= newVersion; version++) {
			if (oldVersion < version) {
				for (Map.Entry<Class<?>, TableInfo> item : mClassTableMap.entrySet()) {
					try {
						TableInfo ti = item.getValue();
						// A table first created at this step is built whole at that version, and
						// its upgrade entry for the step is not applied. Other tables get their
						// added columns first and then their upgrade method.
						if (ti.getCreateVersion() == version) {
							String sql = SqlBuilder.getCreateTableSql(ti,
									version);
							db.execSQL(sql);
						} else {
							SparseArray<TableInfo.TableUpgrade> ups = ti
									.getUpgrades();
							if (ups != null) {
								TableInfo.TableUpgrade up = ups.get(version);
								if (up != null) {
									if (up.columns != null
											&& up.columns.size() > 0) {
										String sql = null;
										for (ColumnInfo ci : up.columns) {
											sql = SqlBuilder.getAddColumnSql(
													ti, ci);
											db.execSQL(sql);
										}
									}
									if (up.upgradeMethod != null) {
										// Invoked with a null receiver and the database as its
										// only argument, so the upgrade method must be static and
										// take an SQLiteDatabase.
										up.upgradeMethod.invoke(null, db);
									}
								}
							}
						}
					} catch (Exception e) {
						LogUtil.error(TAG, "onUpgrade", e);
						// Rolls the upgrade back, so the version stays and the next open retries.
						throw new SQLException("onUpgrade", e);
					}
				}
			}
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs, replacing the helper's default downgrade handling, which throws; the schema
		// is left as it is.
		LogUtil.log(TAG, "onDowngrade the oldVersion is " + oldVersion
				+ " ,the newVersion is " + newVersion);
	}

	/**
	 * Opening runs onCreate or onUpgrade when needed; in close-after-use mode the database is
	 * closed at once, so this only performs that setup early.
	 */
	public void openDB() {
		synchronized (mSyncObject) {
			_openDB();
			if (CLOSE_DB) {
				_closeDB();
			}
		}
	}

	public void closeDB() {
		synchronized (mSyncObject) {
			_closeDB();
		}
	}

	/**
	 * Meant for cursors from rawQuery: after closing the cursor, doEnd closes the database that
	 * rawQuery left open in close-after-use mode.
	 */
	public void closeCursor(Cursor cursor) {
		synchronized (mSyncObject) {
			if (cursor != null) {
				cursor.close();
				doEnd();
			}
		}
	}

	/**
	 * Callers hold the lock. A failure is only logged, so db can stay null and getDatabase then
	 * returns null.
	 */
	private void _openDB() {
		try {
			if (!isOpened()) {
				db = getWritableDatabase();
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "_openDB", e);
		}
	}

	private void _closeDB() {
		try {
			if (isOpened()) {
				close();
			}
			db = null;
		} catch (Exception e) {
			LogUtil.error(TAG, "_closeDB", e);
		}
	}

	/**
	 * mInTransaction is set before opening, so the doEnd calls of statements inside the
	 * transaction keep the shared connection open.
	 */
	private void _beginTransaction() {
		if (CLOSE_DB) {
			mInTransaction = true;
			_openDB();
		}
	}

	private void _endTransaction() {
		if (CLOSE_DB) {
			mInTransaction = false;
			_closeDB();
		}
	}

	public boolean isOpened() {
		synchronized (mSyncObject) {
			return db != null && db.isOpen();
		}
	}

	private SQLiteDatabase getDatabase() {
		_openDB();
		return db;
	}

	/**
	 * On success the database stays open for the returned cursor, which must go to closeCursor. On
	 * failure null is returned after the connection is recycled or closed.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		synchronized (mSyncObject) {
			doBegin();
			Cursor cursor = null;
			try {
				cursor = getDatabase().rawQuery(sql, selectionArgs);
			} catch (Exception e) {
				LogUtil.error(TAG, "rawQuery", e);
				doException();
				doEnd();
			}
			return cursor;
		}
	}

	/**
	 * Unlike the object methods, SQL errors reach the caller here; doEnd runs either way.
	 */
	public void execSQL(String sql) throws SQLException {
		synchronized (mSyncObject) {
			doBegin();
			try {
				getDatabase().execSQL(sql);
			} finally {
				doEnd();
			}
		}
	}

	public void execSQL(String sql, Object[] bindArgs) throws SQLException {
		synchronized (mSyncObject) {
			doBegin();
			try {
				getDatabase().execSQL(sql, bindArgs);
			} finally {
				doEnd();
			}
		}
	}

	/**
	 * Uses db directly, so in long-lived mode an earlier openDB or data call must already have
	 * opened it. Each begin needs a matching endTransaction on this manager.
	 */
	public void beginTransaction() {
		synchronized (mSyncObject) {
			_beginTransaction();
			db.beginTransaction();
		}
	}

	public void beginTransactionNonExclusive() {
		synchronized (mSyncObject) {
			_beginTransaction();
			db.beginTransactionNonExclusive();
		}
	}

	public void beginTransactionWithListener(
			SQLiteTransactionListener transactionListener) {
		synchronized (mSyncObject) {
			_beginTransaction();
			db.beginTransactionWithListener(transactionListener);
		}
	}

	public void beginTransactionWithListenerNonExclusive(
			SQLiteTransactionListener transactionListener) {
		synchronized (mSyncObject) {
			_beginTransaction();
			db.beginTransactionWithListenerNonExclusive(transactionListener);
		}
	}

	// The transaction's own calls take no lock: another thread may hold it while it waits for
	// this transaction's connection.
	public void endTransaction() {
		db.endTransaction();
		// The connection is closed under the lock only after the transaction itself has ended.
		synchronized (mSyncObject) {
			_endTransaction();
		}
	}

	/**
	 * Takes no lock, for the same reason as endTransaction.
	 */
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public boolean inTransaction() {
		synchronized (mSyncObject) {
			return db != null && db.inTransaction();
		}
	}

	/**
	 * Returns false for null, for an unregistered class, for empty SQL or for a failure, which is
	 * logged and recycles the connection in long-lived mode.
	 */
	public boolean insert(Object item) {
		if (item == null) {
			return false;
		}
		if (!mClassTableMap.containsKey(item.getClass())) {
			return false;
		}
		synchronized (mSyncObject) {
			doBegin();
			try {
				String sql = SqlBuilder.getInsertSql(
						getTableInfo(item.getClass()), item);
				if (TextUtils.isEmpty(sql)) {
					return false;
				}
				getDatabase().execSQL(sql);
				return true;
			} catch (Exception e) {
				LogUtil.error(TAG, "insert", e);
				doException();
			} finally {
				doEnd();
			}
			return false;
		}
	}

	/**
	 * Returns the new key by reading back the row with the highest key: if ids 1 to 7 exist, the
	 * insert adds 8 and a descending query limited to one row reads 8. Returns -1 when the insert
	 * fails or the table has no auto-increment key. insert takes the same lock again, which Java
	 * monitors allow.
	 */
	public long insertAutoIncrement(Object item) {
		// The insert and the query for the highest id hold the lock together, so no other
		// thread's row comes between them.
		synchronized (mSyncObject) {
			long ret = -1;
			boolean flag = insert(item);
			if (!flag) {
				return ret;
			}
			TableInfo info = mClassTableMap.get(item.getClass());
			if (!info.isPrimaryKeyAutoIncrement()) {
				return ret;
			}
			ColumnInfo ciaipk = info.getAutoIncrementPrimaryKey();
			// The Java field name is used as the ORDER BY column, so this relies on the column
			// being named after the field.
			String keyName = ciaipk.field.getName();
			List<?> list = query(item.getClass(), "",
					new DbOrder[] { new DbOrder(keyName, false) }, 1);
			if (list == null || list.isEmpty()) {
				return ret;
			}
			Object record = list.get(0);
			try {
				Object value = ciaipk.field.get(record);
				// Any value that is not an Integer is cast to Long.
				if (ClassUtil.isInteger(value.getClass())) {
					Integer v = (Integer) value;
					ret = v;
				} else {
					Long v = (Long) value;
					ret = v;
				}
			} catch (Exception e) {
				LogUtil.error(TAG, "insertAutoIncrement", e);
			}
			return ret;
		}
	}
	
	public boolean batchInsert(Collection<?> items) {
		return batchInsert(items, null);
	}

	/**
	 * All items are inserted in one transaction. conflicts names public fields, because getField
	 * finds only public ones; rows matching their values are deleted before each insert, so a
	 * matching row is replaced. Any exception logs the error, returns false and commits nothing.
	 */
	public boolean batchInsert(Collection<?> items, String[] conflicts) {
		boolean flag = true;
		String sql = null;
		synchronized (mSyncObject) {
			doBegin();
			try {
				TableInfo info = null;
				getDatabase().beginTransaction();
				for (Object item : items) {
					// The first item's table is reused for every later item, so all items are
					// inserted into that table.
					info = info == null ? getTableInfo(item.getClass()) : info;
					if (info == null) {
						// Returning inside the try still runs the finally block, which ends the
						// transaction without marking it successful, so earlier inserts in this
						// batch are rolled back.
						return false;
					}
					if (conflicts != null && conflicts.length > 0) {
						DbFieldValue[] dfvs = new DbFieldValue[conflicts.length];
						Field field = null;
						try {
							for (int i = 0; i < conflicts.length; i++) {
								field = item.getClass().getField(conflicts[i]);
								dfvs[i] = new DbFieldValue(conflicts[i], field
										.get(item));
							}
							sql = SqlBuilder.getDeleteSql(info, dfvs);
							getDatabase().execSQL(sql);
						} catch (Exception e) {
							// Handed to the outer catch, which rolls the batch back.
							throw e;
						}
					}
					sql = SqlBuilder.getInsertSql(info, item);
					if (TextUtils.isEmpty(sql)) {
						return false;
					}
					getDatabase().execSQL(sql);
				}
				// Reached only after every item is inserted; the endTransaction in finally commits
				// only when this call ran.
				getDatabase().setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.error(TAG, "batchInsert", e);
				flag = false;
			} finally {
				getDatabase().endTransaction();
				if (!flag) {
					doException();
				}
				doEnd();
			}
			return flag;
		}
	}

	public boolean delete(Class<?> cls) {
		return delete(cls, "");
	}

	/**
	 * SqlBuilder builds the where clause from the field and value pairs.
	 */
	public boolean delete(Class<?> cls, DbFieldValue[] dbFieldValues) {
		return delete(cls, SqlBuilder.getWhere(getTableInfo(cls),
				dbFieldValues));
	}

	public boolean delete(Class<?> cls, String whereClause) {
		if (!mClassTableMap.containsKey(cls)) {
			return false;
		}
		synchronized (mSyncObject) {
			doBegin();
			try {
				TableInfo info = mClassTableMap.get(cls);
				String sql = SqlBuilder.getDeleteSql(info, whereClause);
				if (TextUtils.isEmpty(sql)) {
					return false;
				}
				getDatabase().execSQL(sql);
				return true;
			} catch (Exception e) {
				LogUtil.error(TAG, "delete", e);
				doException();
			} finally {
				doEnd();
			}
			return false;
		}
	}

	public boolean update(Class<?> cls, DbFieldValue[] updateValues,
			DbFieldValue[] whereValues) {
		return update(cls, updateValues,
				SqlBuilder.getWhere(getTableInfo(cls), whereValues));
	}

	/**
	 * Finds the row by the auto-increment key if there is one, otherwise by the other primary
	 * keys, and sets every remaining column to the item's current field values. Returns false for
	 * an unregistered class, a table without keys or a table without other columns.
	 */
	public boolean update(Object item) {
		Class<?> cls = item.getClass();
		TableInfo ti = mClassTableMap.get(cls);
		if (ti == null) {
			return false;
		}
		ColumnInfo cia = ti.getAutoIncrementPrimaryKey();
		ColumnInfo[] keycis = ti.getOtherPrimaryKeys();
		if (cia == null && (keycis == null || keycis.length == 0)) {
			return false;
		}
		ColumnInfo[] cis = ti.getOtherColumns();
		if (cis == null || cis.length == 0) {
			return false;
		}
		int len = cis.length;
		DbFieldValue[] dfvs = null;
		DbFieldValue[] ufvs = new DbFieldValue[len];
		try {
			if (cia != null) {
				dfvs = new DbFieldValue[] { new DbFieldValue(
						cia.field.getName(), cia.field.get(item)) };
			} else {
				// len is reused for the key count; ufvs was already sized from the other columns.
				len = keycis.length;
				dfvs = new DbFieldValue[len];
				for (int i = 0; i < len; i++) {
					dfvs[i] = new DbFieldValue(keycis[i].field.getName(),
							keycis[i].field.get(item));
				}
			}
			for (int i = 0; i < ufvs.length; i++) {
				ufvs[i] = new DbFieldValue(cis[i].field.getName(),
						cis[i].field.get(item));
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "update", e);
		}
		return update(cls, ufvs, dfvs);
	}

	public boolean update(Class<?> cls, DbFieldValue[] updateValues,
			String whereClause) {
		if (!mClassTableMap.containsKey(cls)) {
			return false;
		}
		synchronized (mSyncObject) {
			doBegin();
			try {
				String sql = SqlBuilder.getUpdateSql(getTableInfo(cls),
						updateValues, whereClause);
				if (TextUtils.isEmpty(sql)) {
					return false;
				}
				getDatabase().execSQL(sql);
				return true;
			} catch (Exception e) {
				LogUtil.error(TAG, "update", e);
				doException();
			} finally {
				doEnd();
			}
			return false;
		}
	}

	public <T> List<T> query(Class<T> cls) {
		return query(cls, "", null);
	}

	public <T> List<T> query(Class<T> cls, DbFieldValue[] dbFieldValues,
			DbOrder[] orderby) {
		return query(cls, dbFieldValues, orderby, 0);
	}

	public <T> List<T> query(Class<T> cls, String selection, DbOrder[] orderby) {
		return query(cls, selection, orderby, 0);
	}

	public <T> List<T> query(Class<T> cls, DbFieldValue[] dbFieldValues,
			DbOrder[] orderby, int limit) {
		return query(cls, SqlBuilder.getWhere(getTableInfo(cls),
				dbFieldValues), orderby, limit);
	}

	/**
	 * Returns null for an unregistered class; the overloads pass 0 as limit, and SqlBuilder
	 * decides what that means.
	 */
	public <T> List<T> query(Class<T> cls, String selection,
			DbOrder[] orderby, int limit) {
		List<T> list = null;
		if (!mClassTableMap.containsKey(cls)) {
			return list;
		}
		TableInfo info = mClassTableMap.get(cls);
		String sql = SqlBuilder.getQuerySql(info, selection, orderby, limit);
		return query(cls, sql);
	}

	/**
	 * Every registered column is read from each row through DbInnerUtil.setValue, so the SQL must
	 * select the class's columns. The list is created on the first row, so no rows or a failure
	 * give null rather than an empty list.
	 */
	public <T> List<T> query(Class<T> cls, String sql) {
		if (!mClassTableMap.containsKey(cls) || TextUtils.isEmpty(sql)) {
			return null;
		}
		synchronized (mSyncObject) {
			doBegin();
			Cursor cursor = null;
			List<T> list = null;
			// Tracks the column being read, so the error log names the field that failed to
			// convert.
			Field field = null;
			try {
				TableInfo info = mClassTableMap.get(cls);
				cursor = getDatabase().rawQuery(sql, null);
				while (cursor != null && cursor.moveToNext()) {
					T t = DbInnerUtil.newInstance(cls);
					ColumnInfo[] allColumns = info.getAllColumns();
					for (ColumnInfo ci : allColumns) {
						field = ci.field;
						DbInnerUtil.setValue(t, ci.field, ci.javaType, cursor);
					}
					if (list == null) {
						list = new ArrayList<T>();
					}
					list.add(t);
				}
			} catch (Exception e) {
				String name = field == null ? "query" : "query:"
						+ field.getName();
				LogUtil.error(TAG, name, e);
				doException();
			} finally {
				// The cursor is closed here and doEnd may close the database, so the returned
				// objects hold no database resources.
				if (cursor != null) {
					cursor.close();
				}
				doEnd();
			}
			return list;
		}
	}

	/**
	 * The class stays registered after the drop.
	 */
	public boolean dropTable(Class<?> cls) {
		if (!mClassTableMap.containsKey(cls)) {
			return false;
		}
		synchronized (mSyncObject) {
			doBegin();
			try {
				String sql = SqlBuilder.getDropTableSql(getTableInfo(cls));
				if (TextUtils.isEmpty(sql)) {
					return false;
				}
				getDatabase().execSQL(sql);
				return true;
			} catch (Exception e) {
				LogUtil.error(TAG, "dropTable", e);
				doException();
			} finally {
				doEnd();
			}
			return false;
		}
	}

	private TableInfo getTableInfo(Class<?> cls) {
		return mClassTableMap.get(cls);
	}

	/**
	 * Runs under the lock at the start of each data method.
	 */
	private void doBegin() {
		if (CLOSE_DB) {
			_openDB(); // 连续两次方法调用不会引起异常【openDB在数据库打开时不执行任何动作】
		}
	}

	/**
	 * Skipped while mInTransaction is set, so statements in a transaction share one connection.
	 */
	private void doEnd() {
		if (CLOSE_DB && !mInTransaction) {
			_closeDB(); // 连续两次方法调用不会引起异常【closeDB在数据库关闭时不执行任何动作】
		}
	}

	/**
	 * Only in long-lived mode, where a failed call recycles the connection; in close-after-use
	 * mode doEnd closes it anyway.
	 */
	private void doException() {
		if (!CLOSE_DB) {
			_closeDB();
			_openDB();
		}
	}
}
