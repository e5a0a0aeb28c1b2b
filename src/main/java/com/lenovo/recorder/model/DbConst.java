/*
 * Database name, version and table classes that ModelFactory passes to DbManager when it opens the
 * database.
 */
package com.lenovo.recorder.model;

import java.util.ArrayList;

public class DbConst
{
    public static final String DB_NAME = "lerecord.db";
    public static final int DB_VERSION = 1;
    public static final ArrayList<Class<?>> DB_TABLES = new ArrayList<Class<?>>();
}
