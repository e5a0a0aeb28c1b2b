/*
 * Classifies a Java class by testing ClassUtil predicates in a fixed order, where the first match
 * wins. Unmatched classes become OTHER, and getType never returns NULL.
 */
package com.lenovo.common.ormdb;

enum JavaType {
	BYTE, CHAR, SHORT, INT, LONG, FLOAT, DOUBLE, STRING, BOOLEAN, OTHER, NULL;

	public static JavaType getType(Class<?> javaType) {
		JavaType type;
		if (ClassUtil.isString(javaType)) {
			type = STRING;
		} else if (ClassUtil.isInteger(javaType)) {
			type = INT;
		} else if (ClassUtil.isLong(javaType)) {
			type = LONG;
		} else if (ClassUtil.isBoolean(javaType)) {
			type = BOOLEAN;
		} else if (ClassUtil.isFloat(javaType)) {
			type = FLOAT;
		} else if (ClassUtil.isDouble(javaType)) {
			type = DOUBLE;
		} else if (ClassUtil.isByte(javaType)) {
			type = BYTE;
		} else if (ClassUtil.isChar(javaType)) {
			type = CHAR;
		} else if (ClassUtil.isShort(javaType)) {
			type = SHORT;
		} else {
			type = OTHER;
		}
		return type;
	}
}
