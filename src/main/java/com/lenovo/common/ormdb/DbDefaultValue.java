/*
 * Default-value strings for columns, written as they would appear in SQL text; booleans use 1 and
 * 0, the same encoding getValue uses when writing fields.
 */
package com.lenovo.common.ormdb;

public final class DbDefaultValue {

    public static final String INT_ZERO = "0";
    public static final String BYTE_ZERO = "0";
    public static final String CHAR_ZERO = "0";
    public static final String SHORT_ZERO = "0";

    public static final String BOOL_TRUE = "1";
    public static final String BOOL_FALSE = "0";

    public static final String STRING_NULL = "";

    public static final String LONG_ZERO = "0";

    public static final String FLOAT_ZERO = "0";

    public static final String DOUBLE_ZERO = "0";
}
