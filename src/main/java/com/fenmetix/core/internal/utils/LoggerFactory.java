/*
 * Chooses a Logger for a class by trying three implementations through reflection, in the order
 * Android, backend and IoT. It falls back to the nested StdLogger when none can be loaded and
 * built. Each probe needs a public constructor taking a Class, and any reflective failure is
 * swallowed and yields null so the next probe runs. StdLogger prints to standard output with a
 * timestamp, the level and the caller location.
 */
package com.fenmetix.core.internal.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public class LoggerFactory {

	@Deprecated
	public static Logger getLogger(Class<?> clazz){
		Logger logger;
		//For Android dependencies
		
		//check android
		logger = getAndroidLogger(clazz);
		if(logger != null) {
			return logger;
		} 
		//no android

		//check backend
		logger = getBackendLogger(clazz);
		if(logger != null){
			return logger;
		}
		//no backend

		//check iot backend
		logger = getIotLogger(clazz);
		if(logger != null) {
			return logger;
		}
		//no iot dependency in classpath

		return new StdLogger(clazz != null ? clazz.getName() : "");
	}


	private static Logger getAndroidLogger(Class<?> clazz) {
		try {
			Class<?> androidLoggerClazz =
					Class.forName("com.fenmetix.core.sdk.android.common.impl.AndroidLogger");

			// The lookup needs a public constructor with exactly one Class parameter; clazz is
			// passed through even when null.
			Constructor<?> constructor = androidLoggerClazz.getConstructor((Class.class));

			return (Logger) constructor.newInstance(clazz);
		} catch (ClassNotFoundException |
				NoSuchMethodException | SecurityException |
				InstantiationException | IllegalAccessException | IllegalArgumentException |
				InvocationTargetException e) {
			//ignore
		}

		return null;
	}

	private static Logger getBackendLogger(Class<?> clazz) {
		try {
			Class<?> backendLoggerClazz =
					Class.forName("com.fenmetix.core.backend.BackendLogger");

			Constructor<?> constructor = backendLoggerClazz.getConstructor((Class.class));

			return (Logger) constructor.newInstance(clazz);
		} catch (ClassNotFoundException |
				NoSuchMethodException | SecurityException |
				InstantiationException | IllegalAccessException | IllegalArgumentException |
				InvocationTargetException e) {
			//ignore
		}

		return null;
	}

	private static Logger getIotLogger(Class<?> clazz) {
		try {
			Class<?> backendLoggerClazz =
					Class.forName("com.fenmetix.iot.common.util.IotLogger");

			Constructor<?> constructor = backendLoggerClazz.getConstructor((Class.class));

			return (Logger) constructor.newInstance(clazz);
		} catch (ClassNotFoundException |
				 NoSuchMethodException | SecurityException |
				 InstantiationException | IllegalAccessException | IllegalArgumentException |
				 InvocationTargetException e) {
			//ignore
		}

		return null;
	}

	private static class StdLogger extends AbstractLogger implements Logger{
		private final java.util.logging.Logger log;
		/**
		 * SimpleDateFormat keeps mutable state, which is why getTimetampString is synchronized.
		 */
		private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS") ;

		private StdLogger(String name) {
			this.log = java.util.logging.Logger.getLogger(name);
		}

		@Override
		public Level getLevel() {
			// The JUL logger serves only this level, which is null unless one was set on it.
			return log.getLevel();
		}

		@Override
		protected void publishLog(LogLevel logLevel, String msg, Throwable thrown) {
			// The level is left-aligned in six columns so messages line up, e.g. "INFO   - "
			// versus "ERROR  - ".
			msg = String.format("%s %-6s - %s", getTimetampString(), logLevel, msg);
			System.out.println(msg);

			if(thrown != null) {
				// printStackTrace writes to standard error, apart from the message line on
				// standard output.
				thrown.printStackTrace();
			}
		}

		private synchronized String getTimetampString() {
			return df.format(new Date()) ;
		}

		@Override
		protected boolean isAppendSrcLink() {
			// Turning the prefix on makes every message start with the caller's
			// .(File:line)#method location.
			return true;
		}
	}

}
