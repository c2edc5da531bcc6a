/*
 * Holds a JUL formatter producing semicolon-separated record fields.
 */
package com.fenmetix.core.internal.utils;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogHelper {
	
	static class CsvFormatter extends Formatter  {

		@Override
		public String format(LogRecord record) {
			// Writes sequence number, level, epoch millis and level, each followed by a semicolon.
			return 	record.getSequenceNumber()+";"+
					record.getLevel()+";"+
					record.getMillis()+";"+
					record.getLevel()+";";
		}


		
	}

}
