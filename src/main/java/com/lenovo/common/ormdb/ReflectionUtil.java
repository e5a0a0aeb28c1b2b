package com.lenovo.common.ormdb;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

class ReflectionUtil {
	/**
	 * The fields declared by the class and all its superclasses, the class's own first.
	 */
	public static Field[] getAllFields(Class<?> cls) {
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			Collections.addAll(fields, c.getDeclaredFields());
		}
		return fields.toArray(new Field[fields.size()]);
	}
}
