/*
 * Five severities from ERROR to TRACE; intValue grows as severity falls.
 */
package com.fenmetix.core.internal.utils;

public enum LogLevel {
	ERROR,
	WARN,
	INFO,
	DEBUG,
	TRACE;
	
	public int intValue() {
		return ordinal() * 100;
	}
}
