/*
 * Holds the DbLog in one static field shared by all ORM classes. A later setLog call replaces it
 * for every caller, and setting null silences logging again.
 */
package com.lenovo.common.ormdb;

/**
 * Hands the ORM's log to the DbLog set by DbManager; without one nothing is written.
 */
class LogUtil {
	private static DbLog sLog;

	public static void setLog(DbLog log) {
		sLog = log;
	}

	public static void log(String tag, String log) {
		if (sLog != null) {
			sLog.log(tag, log);
		}
	}

	public static void error(String tag, String log, Throwable throwable) {
		if (sLog != null) {
			sLog.error(tag, log, throwable);
		}
	}
}
