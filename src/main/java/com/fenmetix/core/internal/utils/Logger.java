/*
 * Logging contract with LogLevel-based calls, named level shortcuts and entry/exit tracing,
 * alongside deprecated methods that take or mirror java.util.logging levels.
 */
package com.fenmetix.core.internal.utils;

import java.util.logging.Level;

public interface Logger {

	
	void log(LogLevel logLevel, String msg);
	void log(LogLevel logLevel, String msg, Throwable thrown);
	
	@Deprecated
	void severe(String msg);
	void warning(String msg);
	void info(String msg);

	void error(String log);
	void debug(String log);
	void trace(String log);
	

	@Deprecated
	void log(Level level, String msg);
	@Deprecated
	void log(Level level, String msg, Throwable thrown);
	@Deprecated
	void fine(String msg);
	@Deprecated
	void finer(String msg);
	@Deprecated
	void finest(String msg);
	@Deprecated
	public void enter(String method, Object ... param);
	@Deprecated
	public void exit(String method, Object ... param);

	/**
	 * entering and exiting take parameters or a return value to mark method boundaries; unlike
	 * enter and exit they take no method name.
	 */
	void entering(Object ... param);
	void entering();
	void exiting(Object param);
	void exiting();

	@Deprecated
	Level getLevel();
	
}
