/*
 * Loads android.os.SystemProperties by name and invokes its static get(String, String) with a null
 * receiver. Any failure in loading the class, finding the method or making the call returns def
 * instead.
 */
package com.lenovo.recorder.common.adapter;

import java.lang.reflect.Method;

/**
 * Reads system properties through android.os.SystemProperties, which apps reach only by
 * reflection.
 */
public class LenovoSystemReflect {
    /**
     * The property's value, or def when it is unset or cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
