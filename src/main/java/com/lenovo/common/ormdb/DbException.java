/*
 * Checked exception that TableInfo throws when a class has no DbField or has two autoincrement
 * keys.
 */
package com.lenovo.common.ormdb;

/**
 * A DbTable class that cannot be mapped to a table.
 */
public class DbException extends Exception {
	public DbException(String message) {
		super(message);
	}
}
