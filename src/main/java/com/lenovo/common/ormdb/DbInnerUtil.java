/*
 * Package-private reflection helpers for the ORM layer. They map a JavaType to a SQL column type,
 * turn field values into SQL literal text for building statements, and copy cursor columns back
 * into fields matched by field name. They also find a table name and the fields annotated with
 * DbField, and create row objects through their no-argument constructors.
 */
package com.lenovo.common.ormdb;

import android.database.Cursor;
import android.text.TextUtils;

import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

class DbInnerUtil {
    /**
     * Returns null for a null type. BYTE, CHAR, SHORT, INT and BOOLEAN all map to INT and LONG
     * maps to BIGINT; STRING and every other constant end up as TEXT.
     */
    public static String getDefaultType(JavaType javaType) {
        if (javaType == null) {
            return null;
        }
        String type = "TEXT";
        switch (javaType) {
            case BYTE:
            case CHAR:
            case SHORT:
            case INT:
            case BOOLEAN: {
                type = "INT";
            }
                break;
            case LONG: {
                type = "BIGINT";
            }
                break;
            case FLOAT: {
                type = "FLOAT";
            }
                break;
            case DOUBLE: {
                type = "DOUBLE";
            }
                break;
            case STRING: {
                type = "TEXT";
            }
                break;
            default: {
                type = "TEXT";
            }
                break;
        }
        return type;
    }

    /**
     * An explicit type in the annotation wins; an empty one falls back to the mapping, so an int
     * field with type "" gets "INT".
     */
    public static String getType(DbField column, JavaType javaType) {
        return TextUtils.isEmpty(column.type()) ? getDefaultType(javaType) : column.type();
    }

    /**
     * Only STRING defaults are quoted, with single quotes doubled for SQL, so it's becomes
     * 'it''s'; all other defaults are inserted raw.
     */
    public static String getDefaultValue(JavaType javaType, String defaultValue) {
        String ret = null;
        switch (javaType) {
            case STRING: {
                ret = String.valueOf(defaultValue).replaceAll("'", "''");
                ret = "'" + ret + "'";
            }
                break;
            default:
                ret = defaultValue;
                break;
        }
        return ret;
    }

    /**
     * Builds the literal text for a value. BYTE and CHAR are written as numbers, so 'A' becomes
     * "65". BOOLEAN becomes 1 or 0, and STRING is quoted with its quotes doubled. OTHER uses
     * toString and is quoted unless that text is empty. A null type or NULL gives null, and
     * remaining types use plain concatenation, so a Long of 5 gives "5".
     */
    public static String getValue(JavaType javaType, Object obj) {
        String ret = null;
        if (javaType != null) {
            switch (javaType) {
                case NULL:
                    break;
                case BYTE:
                    ret = "" + (int) ((Byte) obj).byteValue();
                    break;
                case CHAR:
                    ret = "" + (int) ((Character) obj).charValue();
                    break;
                case BOOLEAN:
                    ret = "" + (((Boolean) obj) ? 1 : 0);
                    break;
                case STRING:
                    ret = String.valueOf(obj).replaceAll("'", "''");
                    ret = "'" + ret + "'";
                    break;
                case OTHER:
                    ret = obj.toString();
                    if (!TextUtils.isEmpty(ret)) {
                        ret = ret.replaceAll("'", "''");
                        ret = "'" + ret + "'";
                    }
                    break;
                default:
                    ret = "" + obj;
                    break;
            }
        }
        return ret;
    }

    /**
     * A null field value returns null directly, so getValue never has to cast null.
     */
    public static String getValue(Object owner, Field field, JavaType javaType)
            throws IllegalAccessException, IllegalArgumentException {
        String ret = null;
        if (field != null) {
            Object obj = field.get(owner);
            if (obj != null) {
                ret = getValue(javaType, obj);
            }
        }
        return ret;
    }

    /**
     * Reads the column whose name equals the field name as a string and converts it back to the
     * field's type. Apart from strings, a null or empty column leaves the field unchanged, so it
     * keeps whatever value the object already had.
     */
    public static void setValue(Object owner, Field field, JavaType javaType, Cursor cursor)
            throws IllegalAccessException,
            IllegalArgumentException {
        if (owner != null && field != null && cursor != null) {
            String name = field.getName();
            int index = cursor.getColumnIndex(name);
            String temp = cursor.getString(index);
            if (temp != null && javaType == JavaType.STRING) { // a non-null string column is kept as is, even when empty
                field.set(owner, temp);
            } else if (TextUtils.isEmpty(temp)) {
                return;
            }
            // STRING and NULL reach the default branch and do nothing here; a string value was
            // already stored above.
            switch (javaType) {
                case BYTE:
                    field.set(owner, string2Byte(temp));
                    break;
                case CHAR:
                    field.set(owner, string2Char(temp));
                    break;
                case SHORT:
                    field.set(owner, string2Short(temp));
                    break;
                case INT:
                    field.set(owner, string2Int(temp));
                    break;
                case LONG:
                    field.set(owner, string2Long(temp));
                    break;
                case FLOAT:
                    field.set(owner, string2Float(temp));
                    break;
                case DOUBLE:
                    field.set(owner, string2Double(temp));
                    break;
                case BOOLEAN:
                    field.set(owner, string2Boolean(temp));
                    break;
                case OTHER:
                    field.set(owner, string2Object(field.getType(), temp));
                    break;
                default:
                    break;
            }
        }
    }


    private interface String2NumberMethod {
        Object invoke(String str);
    }

    /**
     * Empty input returns null, which callers turn into zero. Non-numeric text is not caught, so
     * the valueOf call throws NumberFormatException.
     */
    private static Object string2Number(String value, String2NumberMethod callback) {
        Object dest = null;
        if (!TextUtils.isEmpty(value)) {
            dest = callback.invoke(value);
        }
        return dest;
    }

    private static int string2Int(String value) {
        Object dest = string2Number(value, new String2NumberMethod() {
            @Override
            public Object invoke(String str) {
                return Integer.valueOf(str);
            }
        });
        return dest == null ? 0 : (Integer) dest;
    }

    private static long string2Long(String value) {
        Object dest = string2Number(value, new String2NumberMethod() {
            @Override
            public Object invoke(String str) {
                return Long.valueOf(str);
            }
        });
        return dest == null ? 0L : (Long) dest;
    }

    private static float string2Float(String value) {
        Object dest = string2Number(value, new String2NumberMethod() {
            @Override
            public Object invoke(String str) {
                return Float.valueOf(str);
            }
        });
        return dest == null ? 0.0F : (Float) dest;
    }

    private static double string2Double(String value) {
        Object dest = string2Number(value, new String2NumberMethod() {
            @Override
            public Object invoke(String str) {
                return Double.valueOf(str);
            }
        });
        return dest == null ? 0.0D : (Double) dest;
    }

    /**
     * Parses as an int and keeps the low 8 bits, matching getValue, which writes bytes as ints.
     * For example, "-1" gives -1 & 0xFF = 255, which casts back to -1, and "300" gives 44.
     */
    private static byte string2Byte(String value) {
        int dest = string2Int(value);
        return (byte) (dest & 0xFF);
    }

    /**
     * Keeps the low 16 bits of the parsed int, so "65" becomes 'A', reversing getValue's numeric
     * encoding of chars.
     */
    private static char string2Char(String value) {
        int dest = string2Int(value);
        return (char) (dest & 0xFFFF);
    }

    /**
     * Uses Short.valueOf instead of masking, so text outside the short range such as "40000"
     * throws rather than wrapping around.
     */
    private static Short string2Short(String value) {
        Object dest = string2Number(value, new String2NumberMethod() {
            @Override
            public Object invoke(String str) {
                return Short.valueOf(str);
            }
        });
        dest = dest == null ? (short) 0 : ((Short) dest).shortValue();
        return (Short) dest;
    }

    /**
     * Accepts the exact words true/TRUE and false/FALSE; any other text is parsed as an int, where
     * nonzero means true. So "1" and "2" give true and "0" gives false.
     */
    private static boolean string2Boolean(String value) {
        boolean ret = false;
        if ("true".equals(value) || "TRUE".equals(value)) {
            return true;
        } else {
            if ("false".equals(value) || "FALSE".equals(value)) {
                return false;
            }
        }

        int dest = string2Int(value);
        ret = (dest == 0 ? false : true);
        return ret;
    }

    /**
     * Calls a public static from(String) method on the field's type; if the method is missing or
     * any exception is thrown, the result is null.
     */
    private static Object string2Object(Class<?> type, String value) {
        Object dest = null;
        try {
            Method method = type.getMethod("from", String.class);
            dest = method.invoke(null, value);
        } catch (Exception e) {
        }
        return dest;
    }


    /**
     * Returns null when the class has no DbTable annotation; an empty name falls back to the
     * simple class name, so class User maps to "User".
     */
    public static String getTableName(Class<?> table) {
        DbTable dbTable = table.getAnnotation(DbTable.class);
        return dbTable == null ? null : (TextUtils
                .isEmpty(dbTable.name()) ? table.getSimpleName() : dbTable.name());
    }

    /**
     * Keeps only fields carrying DbField, in the order returned by ReflectionUtil.getAllFields. A
     * null class, no fields or no annotated fields all give null rather than an empty array.
     */
    public static Field[] getDbFields(Class<?> table) {
        Field[] dest = null;
        if (table != null) {
            Field[] source = ReflectionUtil.getAllFields(table);
            if (source != null && source.length != 0) {
                ArrayList<Field> list = new ArrayList<Field>();
                for (Field field : source) {
                    DbField column = field.getAnnotation(DbField.class);
                    if (column != null) {
                        list.add(field);
                    }
                }
                if (list != null && list.size() > 0) {
                    dest = new Field[list.size()];
                    dest = list.toArray(dest);
                }
            }
        }
        return dest;
    }

    /**
     * Returns the fields in the same order as infos, so they line up index by index with
     * getColumns; a null or empty input gives null.
     */
    public static Field[] getFields(ColumnInfo[] infos) {
        Field[] fields = null;
        if (infos != null && infos.length != 0) {
            int index = 0;
            fields = new Field[infos.length];
            for (ColumnInfo info : infos) {
                fields[index++] = info.field;
            }
        }
        return fields;
    }

    /**
     * Gives the annotations parallel to getFields, with the same null result for null or empty
     * input.
     */
    public static DbField[] getColumns(ColumnInfo[] infos) {
        DbField[] columns = null;
        if (infos != null && infos.length != 0) {
            int index = 0;
            columns = new DbField[infos.length];
            for (ColumnInfo info : infos) {
                columns[index++] = info.column;
            }
        }
        return columns;
    }

    /**
     * Uses the no-argument constructor, made accessible so private ones work too; a missing
     * constructor or any thrown exception yields null.
     */
    public static <T> T newInstance(Class<T> type) {
        T instance = null;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = (T) constructor.newInstance();
        } catch (Exception e) {

        }
        return instance;
    }
}
