package com.lenovo.recorder.common.adapter;

import android.annotation.SuppressLint;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Helpers for calling code through the reflect mechanism.
 */
@SuppressLint("UseValueOf")
public class LoadMethod {
    private final static String LOG_CLASS_NAME = "LoadMethod";

    /**
     * Check whether a class is existed or not
     *
     * @param cName Class name
     */
    public static boolean isClassExisted(String cName) {
        // The result is decided only in the finally block from count, so any exception or error
        // thrown while loading gives false.
        boolean result = true;
        int count = 0;
        try {
            // Class.forName also initialises the class, so its static initialisers run as a side
            // effect of this check.
            Class<?> cls = Class.forName(cName);
            if (cls == null) {
                result = false;
                count++;
            }
        } catch (Exception e) {
            System.err.println(e);
            count++;
        } catch (Throwable e) {
            count++;
        } finally {
            if (count == 0)
                result = true;
            else
                result = false;
        }
        return result;
    }

    /**
     * Check whether a method is existed or not
     *
     * @param cName      Class name
     * @param methodName Method name
     */
    public static boolean isMethodExisted(String cName, String methodName) {
        boolean result = false;
        try {
            Class<?> cls = Class.forName(cName);
            // Finds only a no-argument method declared directly on this class; inherited methods
            // and other overloads are not seen.
            Method method = cls.getDeclaredMethod(methodName);
            if (method != null)
                result = true;
            else
                result = false;
        } catch (Exception e) {
            System.err.println(e);
        }
        return result;
    }

    /**
     * Check whether a field is existed or not
     */
    public static boolean isFieldExisted(String cName, String fieldName) {
        try {
            Class<?> cls = Class.forName(cName);
            // Only fields declared directly on the class are found, not inherited ones.
            Field field = cls.getDeclaredField(fieldName);
            if (field != null)
                return true;
            else
                return false;
        } catch (Exception e) {
            System.err.println(e);
            return false;
        }
    }

    /**
     * Check whether a method is existed or not
     */
    public static boolean isMethodExisted(String cName, String methodName, Class... parameterTypes) {
        boolean result = false;
        try {
            Class<?> cls = Class.forName(cName);
            // Parameter types must match exactly; int.class and Integer.class are different
            // signatures.
            Method method = cls.getDeclaredMethod(methodName, parameterTypes);
            if (method != null)
                result = true;
            else
                result = false;
        } catch (Exception e) {
            System.err.println(e);
            result = false;
        }
        return result;
    }

    /**
     * Reflect invoking a method
     *
     * @param invokeObj     Object will be invoked, if the object is null, a new instance of cName is created.
     * @param cName         Class name with package information
     * @param methodName    Method name which will be invoked
     * @param types         Method parameter type list
     * @param params        Method parameter value list
     */
    public static Object Load(Object invokeObj, String cName, String methodName, String types[], String params[]) {
        Object retObject = null;
        try {
            Class<?> cls = Class.forName(cName);
            // A non-null target is needed even for static methods, so this requires an accessible
            // no-argument constructor.
            if (invokeObj == null)
                invokeObj = cls.newInstance();
            Method method;
            if (types != null) {
                // Wrapper names map to primitives, so "Integer" looks up a method taking int.
                Class[] paramTypes = getMethodTypesClass(types);
                method = cls.getDeclaredMethod(methodName, paramTypes);
            } else {
                method = cls.getDeclaredMethod(methodName);
            }
            // If params is null the method is invoked with no arguments even when types were
            // given.
            Object[] argList = getMethodParamObject(types, params);
            // Allows private and protected methods to be invoked.
            method.setAccessible(true);
            if (argList != null) {
                retObject = method.invoke(invokeObj, argList);
            } else {
                retObject = method.invoke(invokeObj);
            }
        } catch (Exception e) {
            System.err.println(e);
        }
        return retObject;
    }

    /**
     * Set value to a boolean field
     *
     * @param invokeObj Object which field will be set value to
     * @param cName     Class name with package information
     * @param fieldName Field name which will be set value to
     */
    public static void setBooleanValue(Object invokeObj, String cName, String fieldName, boolean value) {
        try {
            Class<?> cls = Class.forName(cName);
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.setBoolean(invokeObj, value);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Get field object value
     *
     * @param invokeObj Object which field will be get value from
     * @param cName     Class name with package information
     * @param fieldName Field name which will be get value
     */
    public static Object getObject(Object invokeObj, String cName, String fieldName) {
        Object value = null;
        try {
            Class<?> cls = Class.forName(cName);
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(invokeObj);
        } catch (Exception e) {
            System.err.println(e);
            value = null;
        }
        return value;
    }

    /**
     * Set the field object value
     *
     * @param invokeObj Object or instance for setting field value, when invoking field is static, it will be null
     * @param cName     Class name of invoking field belongs to
     * @param fieldName Field name
     * @param obj       Value to be set
     */
    public static void setObjectValue(Object invokeObj, String cName, String fieldName, Object obj) {
        try {
            Class<?> cls = Class.forName(cName);
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(invokeObj, obj);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Get method types, converting from string value to class value
     *
     * @param types List of string name
     */
    public static Class[] getMethodTypesClass(String types[]) {
        Class[] classes = null;
        if (types == null)
            classes = null;
        else {
            classes = new Class[types.length];
            for (int i = 0; i < classes.length; i++) {
                // Null or blank entries stay null in the array. Unknown names become String, e.g.
                // {"Integer", "x"} gives {int.class, String.class}.
                if (types[i] != null && !types[i].trim().equals("")) {
                    if (types[i].equals("int") || types[i].equals("Integer")) {
                        classes[i] = int.class;
                    } else if (types[i].equals("float") || types[i].equals("Float")) {
                        classes[i] = float.class;
                    } else if (types[i].equals("double") || types[i].equals("Double")) {
                        classes[i] = double.class;
                    } else if (types[i].equals("boolean") || types[i].equals("Boolean")) {
                        classes[i] = boolean.class;
                    } else {
                        classes[i] = String.class;
                    }
                }
            }
        }
        return classes;
    }

    /**
     * Get method parameter object list according to array type and array value
     *
     * @param types  List of array type
     * @param params List of array value
     */
    public static Object[] getMethodParamObject(String types[], String params[]) {
        Object retObjects[] = null;
        if (types == null || params == null) {
            retObjects = null;
        } else {
            // Sized by params, so types must have at least params.length entries, and types[i]
            // must be non-null wherever params[i] is non-blank.
            retObjects = new Object[params.length];
            for (int i = 0; i < retObjects.length; i++) {
                // Null or blank values stay null in the result, and a null cannot be passed to a
                // primitive parameter.
                if (params[i] != null && !params[i].trim().equals("")) {
                    if (types[i].equals("int") || types[i].equals("Integer")) {
                        // Non-numeric text throws NumberFormatException here; inside Load that is
                        // caught and null is returned.
                        retObjects[i] = new Integer(params[i]);
                    } else if (types[i].equals("float") || types[i].equals("Float")) {
                        retObjects[i] = new Float(params[i]);
                    } else if (types[i].equals("double") || types[i].equals("Double")) {
                        retObjects[i] = new Double(params[i]);
                    } else if (types[i].equals("boolean") || types[i].equals("Boolean")) {
                        // Anything other than "true", ignoring case, becomes false, e.g. types
                        // {"int","boolean"} with params {"42","yes"} gives {42, false}.
                        retObjects[i] = Boolean.valueOf(params[i]);
                    } else {
                        retObjects[i] = params[i];
                    }
                }
            }
        }
        return retObjects;
    }

    /**
     * Get static property value by class name and static field name
     *
     * @param className Class name including package information
     * @param fieldName Field name
     */
    public static Object getStaticProperty(String className, String fieldName) {
        Object value = null;
        try {
            Class ownerClass = Class.forName(className);
            // Unlike the other helpers, getField sees only public fields, inherited ones included,
            // and setAccessible is not used.
            Field field = ownerClass.getField(fieldName);
            // For a static field the argument is ignored; the class object is passed only as a
            // placeholder.
            value = field.get(ownerClass);
        } catch (Exception e) {
            System.err.println(e);
            value = null;
        }
        return value;
    }

    /**
     * Get boolean value of static field by class name and static field name
     *
     * @param className    Class name including package information
     * @param fieldName    Field name
     * @param defaultValue If something is wrong, it is set to default value
     */
    public static boolean getStaticBoolProperty(String className, String fieldName, boolean defaultValue) {
        Object obj = null;
        obj = getStaticProperty(className, fieldName);
        if (obj != null && obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Get integer value of static field by class name and static field name
     *
     * @param className    Class name including package information
     * @param fieldName    Field name
     * @param defaultValue If something is wrong, it is set to default value
     */
    public static int getStaticIntProperty(String className, String fieldName, int defaultValue) {
        Object obj = null;
        obj = getStaticProperty(className, fieldName);
        // Requires the boxed type to be exactly Integer; a short, byte or long field returns
        // defaultValue.
        if (obj != null && obj instanceof Integer) {
            return ((Integer) obj).intValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Get long value of static field by class name and static field name
     *
     * @param className    Class name including package information
     * @param fieldName    Field name
     * @param defaultValue If something is wrong, it is set to default value
     */
    public static long getStaticLongProperty(String className, String fieldName, long defaultValue) {
        Object obj = null;
        obj = getStaticProperty(className, fieldName);
        // An int field boxes to Integer, not Long, so it returns defaultValue rather than a
        // widened value.
        if (obj != null && obj instanceof Long) {
            return ((Long) obj).longValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Get string value of static field by class name and static field name
     *
     * @param className    Class name including package information
     * @param fieldName    Field name
     * @param defaultValue If something is wrong, it is set to default value
     */
    public static String getStaticStringProperty(String className, String fieldName, String defaultValue) {
        Object obj = null;
        obj = getStaticProperty(className, fieldName);
        if (obj != null && obj instanceof String) {
            return (String) obj;
        } else {
            return defaultValue;
        }
    }
}
