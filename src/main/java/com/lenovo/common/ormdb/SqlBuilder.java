/*
 * Turns a TableInfo and values into complete SQL strings: create and alter for schema versions,
 * insert, update, delete, query and drop. Column names are the field names. Every value is turned
 * into a literal through DbInnerUtil, so the statements carry no bind arguments. getWhere builds
 * an AND-joined equality clause that delete uses.
 */
package com.lenovo.common.ormdb;

import android.text.TextUtils;

import com.lenovo.common.ormdb.DbManager.DbFieldValue;
import com.lenovo.common.ormdb.DbManager.DbOrder;

/**
 * Builds the finished SQL statements DbManager runs, values written in as literals by DbInnerUtil.
 */
class SqlBuilder {
	/**
	 * Creates the table with the columns that exist at the given version.
	 */
	public static String getCreateTableSql(TableInfo info, int version) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(info.getTableName()).append(" (");
		String separator = "";
		for (ColumnInfo ci : info.getAllColumns()) {
			// Only columns whose version is at or below the requested one are created. Creating at
			// version 2, a field marked version 3 is left out, to be added with getAddColumnSql.
			if (ci.column.version() <= version) {
				sql.append(separator).append(getColumnSql(ci));
				separator = ", ";
			}
		}
		ColumnInfo[] keys = info.getOtherPrimaryKeys();
		// A table-level PRIMARY KEY clause is added only when there is no autoincrement key,
		// because getColumnSql already declares that key inline and SQLite allows one primary key
		// per table. With keys a and b the statement ends ", PRIMARY KEY (a, b))".
		if (!info.isPrimaryKeyAutoIncrement() && keys.length > 0) {
			sql.append(", PRIMARY KEY (");
			for (int i = 0; i < keys.length; i++) {
				sql.append(i == 0 ? "" : ", ").append(keys[i].field.getName());
			}
			sql.append(")");
		}
		return sql.append(")").toString();
	}

	public static String getAddColumnSql(TableInfo info, ColumnInfo ci) {
		return "ALTER TABLE " + info.getTableName() + " ADD COLUMN " + getColumnSql(ci);
	}

	/**
	 * Fields that are null are left out and take the column's default, and so is the
	 * autoincrement key, which SQLite numbers.
	 */
	public static String getInsertSql(TableInfo info, Object item)
			throws IllegalAccessException {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (ColumnInfo ci : info.getAllColumns()) {
			// The identity comparison skips the autoincrement key so that SQLite assigns it.
			// getAutoIncrementPrimaryKey is null when there is none, so then no column matches.
			if (ci == info.getAutoIncrementPrimaryKey()) {
				continue;
			}
			String value = DbInnerUtil.getValue(item, ci.field, ci.javaType);
			// An empty result from DbInnerUtil.getValue leaves out both the name and the value, so
			// the column takes its DEFAULT or NULL. The separator is chosen from names so that
			// both lists stay aligned.
			if (!TextUtils.isEmpty(value)) {
				String separator = names.length() == 0 ? "" : ", ";
				names.append(separator).append(ci.field.getName());
				values.append(separator).append(value);
			}
		}
		// When every column is left out, "INSERT INTO t DEFAULT VALUES" is the form SQLite accepts
		// for a row of defaults.
		return "INSERT INTO " + info.getTableName() + (names.length() == 0 ? " DEFAULT VALUES"
				: " (" + names + ") VALUES (" + values + ")");
	}

	public static String getDeleteSql(TableInfo info, DbFieldValue[] whereValues) {
		// Without values, getWhere gives "", so this deletes every row.
		return getDeleteSql(info, getWhere(info, whereValues));
	}

	/**
	 * An empty where clause deletes every row.
	 */
	public static String getDeleteSql(TableInfo info, String whereClause) {
		return "DELETE FROM " + info.getTableName() + where(whereClause);
	}

	/**
	 * Null when there is nothing to set.
	 */
	public static String getUpdateSql(TableInfo info, DbFieldValue[] updateValues,
			String whereClause) {
		if (updateValues == null || updateValues.length == 0) {
			return null;
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(info.getTableName())
				.append(" SET ");
		for (int i = 0; i < updateValues.length; i++) {
			// Each pair becomes "name = literal". A null value writes "name = NULL", which sets
			// the column to NULL, unlike in getWhere, where it becomes IS NULL.
			sql.append(i == 0 ? "" : ", ").append(updateValues[i].name).append(" = ")
					.append(getValue(updateValues[i].value));
		}
		return sql.append(where(whereClause)).toString();
	}

	/**
	 * A limit of 0 or less returns every row.
	 */
	public static String getQuerySql(TableInfo info, String selection, DbOrder[] orderby,
			int limit) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(info.getTableName())
				.append(where(selection));
		if (orderby != null && orderby.length > 0) {
			sql.append(" ORDER BY ");
			for (int i = 0; i < orderby.length; i++) {
				// Orders are written in array order, so the first is the main sort key: {a asc, b
				// desc} gives " ORDER BY a ASC, b DESC".
				sql.append(i == 0 ? "" : ", ").append(orderby[i].name)
						.append(orderby[i].asc ? " ASC" : " DESC");
			}
		}
		if (limit > 0) {
			sql.append(" LIMIT ").append(limit);
		}
		return sql.toString();
	}

	public static String getDropTableSql(TableInfo info) {
		return "DROP TABLE IF EXISTS " + info.getTableName();
	}

	/**
	 * The values ANDed, without "WHERE": {a = 1, b = null} gives "a = 1 AND b IS NULL". No
	 * values give "". Each value is written by its own class, as from ContentValues (DbUtil).
	 */
	public static String getWhere(TableInfo info, DbFieldValue[] values) {
		StringBuilder where = new StringBuilder();
		if (values != null) {
			for (DbFieldValue dfv : values) {
				// A NULL literal needs IS, because "b = NULL" matches no row in SQL.
				String value = getValue(dfv.value);
				where.append(where.length() == 0 ? "" : " AND ").append(dfv.name)
						.append("NULL".equals(value) ? " IS " : " = ").append(value);
			}
		}
		return where.toString();
	}

	private static String where(String whereClause) {
		// Adds the leading space and keyword, so callers append the result directly after the
		// table name.
		return TextUtils.isEmpty(whereClause) ? "" : " WHERE " + whereClause;
	}

	/**
	 * The SQL literal for a value; null (or a value written as empty text) gives NULL.
	 */
	private static String getValue(Object value) {
		// The JavaType is looked up from the value's runtime class, since no field is at hand
		// here.
		String ret = value == null ? null
				: DbInnerUtil.getValue(JavaType.getType(value.getClass()), value);
		return TextUtils.isEmpty(ret) ? "NULL" : ret;
	}

	/**
	 * "name TYPE", the autoincrement key as "name INTEGER PRIMARY KEY AUTOINCREMENT" (the only
	 * form SQLite numbers), then any DEFAULT.
	 */
	private static String getColumnSql(ColumnInfo ci) {
		// The autoincrement form is used only when both flags are set. autoIncrement without
		// primaryKey falls back to the ordinary type.
		String sql = ci.field.getName() + " " + (ci.column.autoIncrement() && ci.column.primaryKey()
				? "INTEGER PRIMARY KEY AUTOINCREMENT" : DbInnerUtil.getType(ci.column, ci.javaType));
		// The annotation's empty default means no DEFAULT clause. A given value is rendered by
		// DbInnerUtil for the column's JavaType.
		if (!TextUtils.isEmpty(ci.column.defaultValue())) {
			sql += " DEFAULT " + DbInnerUtil.getDefaultValue(ci.javaType, ci.column.defaultValue());
		}
		return sql;
	}
}
