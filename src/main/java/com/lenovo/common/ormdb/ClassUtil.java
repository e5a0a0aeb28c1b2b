/*
 * Type checks that accept both the primitive class and its wrapper class for each basic type, plus
 * String. Because primitive class objects match only themselves and the wrapper classes and String
 * are final, each check is true only for its exact class pair, and a null class always gives
 * false.
 */
package com.lenovo.common.ormdb;

class ClassUtil {
    /**
     * Example: isBoolean(boolean.class) and isBoolean(Boolean.class) are true, while
     * isBoolean(Object.class) is false, since Boolean.class.isAssignableFrom asks whether the
     * argument is Boolean or a subtype.
     */
    public static boolean isBoolean(Class<?> klass) {
        return (klass != null)
                && (boolean.class.isAssignableFrom(klass) || Boolean.class.isAssignableFrom(klass));
    }

    public static boolean isByte(Class<?> klass) {
        return (klass != null)
                && (byte.class.isAssignableFrom(klass) || Byte.class.isAssignableFrom(klass));
    }

    public static boolean isShort(Class<?> klass) {
        return (klass != null)
                && (short.class.isAssignableFrom(klass) || Short.class.isAssignableFrom(klass));
    }

    public static boolean isInteger(Class<?> klass) {
        return (klass != null)
                && (int.class.isAssignableFrom(klass) || Integer.class.isAssignableFrom(klass));
    }

    public static boolean isLong(Class<?> klass) {
        return (klass != null)
                && (long.class.isAssignableFrom(klass) || Long.class.isAssignableFrom(klass));
    }

    public static boolean isFloat(Class<?> klass) {
        return (klass != null)
                && (float.class.isAssignableFrom(klass) || Float.class.isAssignableFrom(klass));
    }

    public static boolean isDouble(Class<?> klass) {
        return (klass != null)
                && (double.class.isAssignableFrom(klass) || Double.class.isAssignableFrom(klass));
    }

    public static boolean isChar(Class<?> klass) {
        return (klass != null)
                && (char.class.isAssignableFrom(klass) || Character.class.isAssignableFrom(klass));
    }

    /**
     * String has no primitive form, so only the one class test is needed.
     */
    public static boolean isString(Class<?> klass) {
        return (klass != null && String.class.isAssignableFrom(klass));
    }
}
