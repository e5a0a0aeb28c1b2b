/*
 * Passes on to the common ReflectionUtil with no end class, so every superclass up the chain is
 * walked.
 */
package com.lenovo.common.ormdb;

import java.lang.reflect.Field;

class ReflectionUtil {
	/**
	 * The fields declared by the class and all its superclasses, the class's own first.
	 */
	public static Field[] getAllFields(Class<?> cls) {
		return com.lenovo.common.util.ReflectionUtil.getAllFields(cls, null);
	}
}
