/*
 * Writes every log call to standard output with no level filtering, so info, warning, debug,
 * trace, error and critical messages all print the same way. Each method hands its template and
 * arguments to writeMessage, which formats and prints one line. Variants that take an error code
 * or an exception print extra lines after it. No state is kept between calls.
 */
package com.siemens.plm.sdk.internal;

import com.siemens.plm.logger.IServiceLogger;

public class DefaultClientLogger implements IServiceLogger{
	
	/**
	 * Ignores the requested level and always returns true, so what the other methods print does
	 * not change.
	 */
	public boolean updateLogLevel(String logLevel) {
		return true;
	}

	@Override
	public void logInfo(String messageTemplate, Object... args) {
		writeMessage(messageTemplate, args);
		
	}

	
	public void logWarning(String messageTemplate, Object... args) {
		writeMessage(messageTemplate, args);
		
	}

	
	public void logDebug(String messageTemplate, Object... args) {
		writeMessage(messageTemplate, args);
		
	}

	
	/**
	 * The exception is printed through println, so its toString text (class and message) appears,
	 * not its stack trace.
	 */
	public void logError(String messageTemplate, Exception ex, Object... args) {
		writeMessage(messageTemplate, args);
		System.out.println(ex);
		
	}

	
	public void logError(String messageTemplate, Object... args) {
		writeMessage(messageTemplate, args);
		
	}

	/**
	 * Prints the formatted message first, then a second line built from the code and the error
	 * text, such as 404:Not Found.
	 */
	@Override
	public void logError(int errorCode, String messageTemplate, String errorMessage, Object... args) {
		writeMessage(messageTemplate, args);
		System.out.println(errorCode + ":" + errorMessage);
		
	}

	
	public void logError(Exception ex, String messageTemplate, int errorCode, String errorMessage, Object... args) {
		writeMessage(messageTemplate, args);
		System.out.println(errorCode + ":" + errorMessage);
		System.out.println(ex);
		
	}

	
	public void logCritical(String messageTemplate, Exception ex, Object... args) {
		writeMessage(messageTemplate, args);
		System.out.println(ex);		
	}

	@Override
	public void logCritical(String messageTemplate, Object... args) {
		writeMessage(messageTemplate, args);		
	}

	
	public void logCritical(int errorCode, String messageTemplate, String errorMessage, Object... args) {
		writeMessage(messageTemplate, args);
		System.out.println(errorCode+ ":" + errorMessage);
		
	}

	
	public void logCritical(Exception ex, String messageTemplate, int errorCode, String errorMessage, Object... args) {
		writeMessage(messageTemplate, args);
		System.out.println(errorCode+ ":" + errorMessage);
		System.out.println(ex);
		
	}

	
	public void logTrace(String messageTemplate, Object... args) {
		writeMessage(messageTemplate, args);
		
	}

	
	public void logTrace(String messageTemplate, Exception ex, Object... args) {
		writeMessage(messageTemplate, args);
		System.out.println(ex);
		
	}

	
	public void logTrace(Exception ex, String messageTemplate, int errorCode, String errorMessage, Object... args) {
		writeMessage(messageTemplate, args);
		System.out.println(errorCode+ ":" + errorMessage);
		System.out.println(ex);
		
	}

	
	/**
	 * Prints one line joining name, value and unit with colons, such as latency:12:ms. It bypasses
	 * writeMessage, so no formatting is applied.
	 */
	public void logMetric(String metricName, Number metricValue, String unit) {
		System.out.println(metricName + ":" + metricValue + ":" + unit);
		
	}
	
	private void writeMessage(String messageTemplate, Object... args) {
		// With no arguments the template is printed as is, so a lone % in it does not make
		// String.format throw.
		if(!(args == null || args.length ==0))
			messageTemplate = String.format(messageTemplate, args);
		
		System.out.println(messageTemplate);
	}

}
