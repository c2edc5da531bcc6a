/*
 * Funnels every logging call, whether it comes with a java.util.logging Level, a LogLevel or a
 * named shortcut, into one private logInt path. That path can prefix the caller's source location
 * and then hands the text to the subclass's publishLog. Subclasses supply only publishLog, and
 * turn the prefix on by overriding isAppendSrcLink. The entry and exit helpers build their text
 * from the parameters and log at DEBUG.
 */
package com.fenmetix.core.internal.utils;

import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;

public abstract class AbstractLogger implements Logger {

	@Override
	public void log(Level level, String msg) {
		logInt(toLogLevel(level), msg);
	}

	@Override
	public void log(Level level, String msg, Throwable thrown) {
		logInt(toLogLevel(level), msg, thrown);
	}

	@Override
	public void log(LogLevel logLevel, String msg) {
		logInt(logLevel, msg);
	}
	
	@Override
	public void log(LogLevel logLevel, String msg, Throwable thrown) {
		logInt(logLevel, msg, thrown);
	}

	@Override
	public void severe(String msg) {
		logInt(LogLevel.ERROR, msg);
		
	}

	@Override
	public void warning(String msg) {
		logInt(LogLevel.WARN, msg);
	}

	@Override
	public void info(String msg) {
		logInt(LogLevel.INFO, msg);
	}

	@Override
	public void fine(String msg) {
		logInt(LogLevel.DEBUG, msg);
	}
	
	@Override
	public void finer(String msg) {
		logInt(LogLevel.TRACE, msg);
	}

	@Override
	public void finest(String msg) {
		// finer and finest both collapse onto TRACE, since LogLevel has nothing below it.
		logInt(LogLevel.TRACE, msg);
	}
	
	@Override
	public void enter(String method, Object ... param) {
		// Only the parameters reach the message, e.g. enter("m", 1, 2) logs "ENTRY  [1, 2]" and
		// enter("m", 7) logs "ENTRY  7".
		String msg = String.format("ENTRY  %s", formatParamStr(param));
		log(LogLevel.DEBUG, msg);
	}
	
	@Override
	public void exit(String method, Object ... param) {
		String msg = String.format("EXIT %s", formatParamStr(param));
		log(LogLevel.DEBUG, msg);
	}

	@Override
	public void entering(Object ... param) {
		String msg = "ENTRY  "+formatParamStr(param);
		log(LogLevel.DEBUG, msg);
	}

	@Override
	public void entering() {
		String msg = "ENTRY";
		log(LogLevel.DEBUG, msg);
	}

	@Override
	public void exiting(Object param) {
		// A null argument yields just "EXIT " with a trailing space; otherwise the value's
		// toString is appended.
		String msg = "EXIT "+(param!=null?Objects.toString(param):"");
		log(LogLevel.DEBUG, msg);
	}

	@Override
	public void exiting() {
		String msg = "EXIT";
		log(LogLevel.DEBUG, msg);
	}
	
	@Override
	public void error(String log) {
		logInt(LogLevel.ERROR, log);
	}

	@Override
	public void debug(String log) {
		logInt(LogLevel.DEBUG, log);
	}

	@Override
	public void trace(String log) {
		logInt(LogLevel.TRACE, log);
	}
	
	@Override
	public Level getLevel() {
		return Level.ALL;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// SUPPORTING METHODS
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	private void logInt(LogLevel level, String msg) {
		logInt(level, msg, null);
	}
	
	private LogLevel toLogLevel(Level level) {
		if(level==null) {
			return LogLevel.DEBUG;
		}
		// Thresholds compare JUL integer values: SEVERE (1000) and above give ERROR, WARNING (900)
		// WARN, INFO (800) INFO, CONFIG (700) and FINE (500) DEBUG, and FINER, FINEST or ALL give
		// TRACE.
		int v = level.intValue();
		if(v>=Level.SEVERE.intValue()) {
			return LogLevel.ERROR;
		} else if(v>=Level.WARNING.intValue()) {
			return LogLevel.WARN;
		} else if(v>=Level.INFO.intValue()) {
			return LogLevel.INFO;
		} else if(v>=Level.FINE.intValue()) {
			return LogLevel.DEBUG;
		}
		return LogLevel.TRACE;
	}
	
	private void logInt(LogLevel level, String msg, Throwable thrown) {
		if(isAppendSrcLink()) {
			SrcLocation srcLoc = findSrcLocation();
			// The prefix turns "started" into e.g. ".(Main.java:42)#run - started".
			msg = formatSrcLink(srcLoc)+" - "+msg;
		}
		publishLog(level, msg, thrown);
	}
	
	protected String formatSrcLink(SrcLocation srcLoc) {
		return ".("+srcLoc.getFileName()+":"+srcLoc.getLineNumber()+")#"+srcLoc.getMethodName();
	}
	
	private String formatParamStr(Object[] param) {
		String pStr = "";
		// Null or empty gives "", one element gives its toString (so "null" for a null element),
		// and more give Arrays.toString such as "[a, b]".
		if(param==null || param.length==0) {
		} else if(param.length==1) {
			pStr = Objects.toString(param[0]);
		} else {
			pStr = Arrays.toString(param);
		}
		return pStr;
	}
	

	
	protected static class SrcLocation{
		private StackTraceElement srcLocation;

		public SrcLocation(StackTraceElement srcLocation) {
			super();
			this.srcLocation = srcLocation;
		}

		public String getFileName() {
			return srcLocation.getFileName();
		}

		public int getLineNumber() {
			return srcLocation.getLineNumber();
		}
		
		public String getClassName() {
			return srcLocation.getClassName();
		}
		
		public String getMethodName() {
			return srcLocation.getMethodName();
		}
		
		public String getSrcLink() {
			return ".("+getFileName()+":"+getLineNumber()+")";
		}

		public String toString() {
			return getSrcLink();
		}

		
	}
	
	static SrcLocation findSrcLocation() {
		
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		//0: Thread.currentThread().getStackTrace()
		//1: <this>.findSrcLocation()
		//2: <this>.logInt()
		//3: <this>.log()
		//4: <real call>.*
		for(int i=2; i<stackTrace.length; i++) {
			StackTraceElement aClass = stackTrace[i];
			// Frames are skipped by class rather than by a fixed index because the depth varies:
			// enter and exit add a log frame and logInt adds two, so the first frame from another
			// class is the caller.
			if(!Objects.equals(aClass.getClassName(), AbstractLogger.class.getName())) {
				 return new SrcLocation(aClass);
			}
		}
		
		return null;
	}

	protected boolean isAppendSrcLink() {
		// Off by default, so the stack walk is skipped unless a subclass opts in.
		return false;
	}

	/**
	 * Receives the final message, already prefixed when isAppendSrcLink is true, and a throwable
	 * that may be null.
	 */
	protected abstract void publishLog(LogLevel logLevel, String msg, Throwable thrown);
}
