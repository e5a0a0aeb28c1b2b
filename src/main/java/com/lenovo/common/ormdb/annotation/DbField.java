/*
 * Annotation that TableInfo reads at runtime to turn each marked field into a column. Its members
 * give the column's SQL type, key flags, default, and the version that added it.
 */
package com.lenovo.common.ormdb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field stored as a column of the same name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbField {
	/**
	 * The column's SQL type; empty takes it from the field's Java type.
	 */
	String type() default "";

	/**
	 * Several fields may be keys. Without an autoincrement key they form one composite PRIMARY
	 * KEY.
	 */
	boolean primaryKey() default false;

	/**
	 * With primaryKey, on one int or long field: SQLite numbers the rows, and inserts leave the
	 * field out.
	 */
	boolean autoIncrement() default false;

	/**
	 * The column's default as SQL text (see DbDefaultValue); strings are quoted for you. Empty
	 * means none.
	 */
	String defaultValue() default "";

	/**
	 * The database version that added the column.
	 */
	int version() default 1;
}
