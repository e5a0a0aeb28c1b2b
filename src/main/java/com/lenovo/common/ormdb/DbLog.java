/*
 * Callback interface that the ORM's LogUtil forwards its log and error lines to, each with a tag.
 */
package com.lenovo.common.ormdb;

/**
 * Where the ORM writes its log; see DbManager.setLog.
 */
public interface DbLog {
	void log(String tag, String log);

	void error(String tag, String log, Throwable throwable);

	void error(String tag, String log);
}
