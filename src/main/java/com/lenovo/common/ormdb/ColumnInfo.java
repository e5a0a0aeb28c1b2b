/*
 * Wraps one field that carries DbField for TableInfo and SqlBuilder. It opens the field to
 * reflection, then keeps its annotation and the JavaType that SqlBuilder passes to DbInnerUtil
 * when it writes the field's value.
 */
package com.lenovo.common.ormdb;

import com.lenovo.common.ormdb.annotation.DbField;

import java.lang.reflect.Field;

/**
 * One DbField field: the column has the field's name.
 */
class ColumnInfo {
	public final Field field;
	public final DbField column;
	public final JavaType javaType;

	public ColumnInfo(Field field) {
		field.setAccessible(true);
		this.field = field;
		this.column = field.getAnnotation(DbField.class);
		this.javaType = JavaType.getType(field.getType());
	}
}
