/*
 * Collects declared fields up a class chain, each class's own before its superclass's, of every
 * visibility and including static ones, as getDeclaredFields returns them.
 */
package com.lenovo.common.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class ReflectionUtil {
    /**
     * The fields declared by cls and its superclasses, stopping before endClass (or at the top
     * when endClass is not a superclass).
     */
    public static Field[] getAllFields(Class<?> cls, Class<?> endClass) {
        ArrayList<Field> fields = new ArrayList<Field>();
        // With endClass null, the walk goes on until getSuperclass returns null.
        for (Class<?> c = cls; c != null && c != endClass; c = c.getSuperclass()) {
            Collections.addAll(fields, c.getDeclaredFields());
        }
        return fields.toArray(new Field[fields.size()]);
    }
}
