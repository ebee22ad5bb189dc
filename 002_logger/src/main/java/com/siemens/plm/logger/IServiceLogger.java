package com.siemens.plm.logger;

/**
 * Level-oriented logging contract; message is a String.format pattern, and args fill its
 * placeholders.
 */
public interface IServiceLogger {
	
	/**
	 * Updates the minimum log level of the core logging framework.
	 *
	 * @param levelName  new minimum log level
	 * @return Returns true if the operation is successful and false otherwise.
	 */
	boolean updateLogLevel(String levelName);

	/**
	 * LogLevel: Info
	 * @param message message to display
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logInfo(String message, Object... args);
	
	/**
	 * LogLevel: Warning
	 * @param message message to display
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logWarning(String message, Object... args);
	
	/**
	 * LogLevel: Debug
	 * @param message message to display
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logDebug(String message, Object... args);
	
	/**
	 * LogLevel: error
	 * @param message message to display
	 * @param ex exception that needs to be logged
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logError(String message, Exception ex, Object... args);
	
	/**
	 * LogLevel: error
	 * @param message message to display
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logError(String message, Object... args);
	
	/**
	 * LogLevel: error
	 * @param errorCode error code
	 * @param message message to display
	 * @param errorMessage explains about the failure in detail 
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logError(int errorCode, String message, String errorMessage, Object... args);
	
	/**
	 * LogLevel: error, special errorCode and errorMessage
	 * @param ex exception that needs to be logged
	 * @param message message to display
	 * @param errorCode error code
	 * @param errorMessage explains about the failure in detail 
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logError(Exception ex, String message, int errorCode, String errorMessage, Object... args);
	
	/**
	 * LogLevel: fatal
	 * @param message message to display
	 * @param ex exception that needs to be logged
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logCritical(String message, Exception ex, Object... args);
	
	/**
	 * LogLevel: fatal
	 * @param message message to display
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logCritical(String message, Object... args);
	
	/**
	 * LogLevel: fatal
	 * @param errorCode error code
	 * @param message message to display
	 * @param errorMessage explains about the failure in detail 
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logCritical(int errorCode, String message, String errorMessage, Object... args);
	
	/**
	 * LogLevel: fatal, special errorCode and errorMessage
	 * @param ex exception that needs to be logged
	 * @param message message to display
	 * @param errorCode error code
	 * @param errorMessage explains about the failure in detail 
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logCritical(Exception ex, String message, int errorCode, String errorMessage, Object... args);
	
	/**
	 * LogLevel: trace
	 * @param message message to display
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logTrace(String message, Object... args);
	
	/**
	 * LogLevel: trace
	 * @param message message to display
	 * @param ex exception that needs to be logged
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logTrace(String message, Exception ex, Object... args);
	
	/**
	 * LogLevel: trace
	 * @param ex exception that needs to be logged
	 * @param message message to display
	 * @param errorCode error code
	 * @param errorMessage explains about the failure in detail 
	 * @param args An array with the information required to create a formatted message (optional)
	 */
	void logTrace(Exception ex, String message, int errorCode, String errorMessage, Object... args);

	
	/**
	 * Post Metrics data.
	 * @param actionName The name of action being measured
	 * @param value The value indicating the measurement
	 * @param unitType The unit type, you can use predefined ones in LogMetricUnits class or custom ones.
	 */
	void logMetric(String actionName, Number value, String unitType);
	
}
