/*
 * Implements the service logger on top of one Log4j logger. Every log method formats its text with
 * String.format, builds a map through constructLogEvent and hands that map to the Log4j method of
 * matching level, with warning going to warn and critical going to fatal. Error details travel in
 * an AdditionalData holder, which constructLogEvent flattens into errorCode, errorMessage and a
 * nested error map. Metrics skip constructLogEvent and build their own map tagged as a metric
 * event. A static method copies values from a log config into the Log4j thread context, apart from
 * the instance methods.
 */
package com.siemens.plm.logger;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

public class  DefaultLogger implements IServiceLogger {
	
	/**
	 * Key present in every emitted map; its value, LOG_EVENT or METRIC_EVENT, tells plain log
	 * entries from metric entries.
	 */
	final static String LOG_TYPE = "logType";
	final static String LOG_EVENT = "logevent";
	final static String METRIC_EVENT = "metricevent";
	/**
	 * Shared by all instances; LogManager.getLogger() with no argument names the logger after the
	 * calling class, DefaultLogger.
	 */
	private static Logger logger = LogManager.getLogger();

	@Override
	public void logInfo(String message, Object... args) {
		// String.format runs before the map is built, so a malformed pattern or too few arguments
		// throws an IllegalFormatException here and nothing is logged; surplus arguments are
		// ignored. The same holds for every log method below.
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, null);
        logger.info(logMessage);
	}

	@Override
	public void logWarning(String message, Object... args) {
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, null);
        logger.warn(logMessage);
	}

	@Override
	public void logDebug(String message, Object... args) {
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, null);
        logger.debug(logMessage);
	}

	@Override
	public void logError(String message, Exception ex, Object... args) {
		String formattedMessage = String.format(message, args);
		// The one-argument helper leaves errorCode at 0 and errorMessage null, so this entry
		// carries errorCode 0, errorMessage null, and a nested error map only when ex is not null.
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, createAdditionalErrorData(ex));
        logger.error(logMessage);

	}

	@Override
	public void logError(String message, Object... args) {
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, null);
        logger.error(logMessage);
	}

	@Override
	public void logError(int errorCode, String message, String errorMessage,
			Object... args) {
		String formattedMessage = String.format(message, args);
		// Passing null as the exception gives an entry with errorCode and errorMessage but no
		// nested error map; for example, code 17 yields errorCode 17 and no stack.
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, createAdditionalErrorData(null, errorCode, errorMessage));
        logger.error(logMessage);

	}

	@Override
	public void logError(Exception ex, String message, int errorCode,
			String errorMessage, Object... args) {
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, createAdditionalErrorData(ex, errorCode, errorMessage));
        logger.error(logMessage);
	}

	@Override
	public void logCritical(String message, Exception ex, Object... args) {
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, createAdditionalErrorData(ex));
        logger.fatal(logMessage);
	}

	@Override
	public void logCritical(String message, Object... args) {
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, null);
        logger.fatal(logMessage);
	}

	@Override
	public void logCritical(int errorCode, String message, String errorMessage,
			Object... args) {
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, createAdditionalErrorData(null, errorCode, errorMessage));
        logger.fatal(logMessage);
	}

	@Override
	public void logCritical(Exception ex, String message, int errorCode,
			String errorMessage, Object... args) {
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, createAdditionalErrorData(ex, errorCode, errorMessage));
        logger.fatal(logMessage);
	}

	@Override
	public void logTrace(String message, Object... args) {
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, null);
        logger.trace(logMessage);
	}

	@Override
	public void logTrace(String message, Exception ex, Object... args) {
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, createAdditionalErrorData(ex));
        logger.trace(logMessage);
	}

	@Override
	public void logTrace(Exception ex, String message, int errorCode,
			String errorMessage, Object... args) {
		String formattedMessage = String.format(message, args);
		Map<String, Object> logMessage = constructLogEvent(formattedMessage, createAdditionalErrorData(ex, errorCode, errorMessage));
        logger.trace(logMessage);
	}

	@Override
	public void logMetric(String actionName, Number value, String unitType) {
		
		// A null in any of the three arguments drops the metric without logging or throwing.
		if (actionName == null || value == null || unitType == null){
			return;
		}

		// Metric entries carry no eventTime or message keys, unlike constructLogEvent output, and
		// are always written at info level.
		Map<String, Object> logMessage = new HashMap<>();
        logMessage.put("actionName", actionName);
        logMessage.put("value", value);
        logMessage.put("unitType", unitType);
        logMessage.put(LOG_TYPE, METRIC_EVENT);
        logger.info(logMessage);
	}

	@Override
	public boolean updateLogLevel(String levelName) {
		// setting log level at runtime is not supported
		return true;
	}

	private Map<String,Object> constructLogEvent(String formattedMessage, AdditionalData input){
		
		Map<String,Object> log = new HashMap<>();
		log.put(LOG_TYPE, LOG_EVENT);
		// The timestamp is taken when the map is built, as local date-time with no zone or offset,
		// before Log4j receives the event.
		log.put("eventTime", LocalDateTime.now());
		log.put("message", formattedMessage);
		
		
		// Any non-null holder adds errorCode and errorMessage, even when only the exception was
		// set, so both keys then appear with 0 and null.
		if (input!=null){
			log.put("errorCode",input.errorCode);
			log.put("errorMessage", input.errorMessage);
			
			if (input.error != null){
				Map<String,Object> error = new HashMap<>();
				// The exception object itself is not stored, only its message, which may be null,
				// and its stack trace array, whose rendering is left to the configured Log4j
				// layout.
				error.put("errormessage", input.error.getMessage());
				error.put("stack", input.error.getStackTrace());
				log.put("error", error);
			}
		}
		return log;
	}
	
	/**
	 * Log4j keeps ThreadContext per thread, so these three keys reach only events logged on the
	 * calling thread, or on threads that inherit the map when Log4j is set up to do so; call this
	 * before logging on that thread.
	 */
	public static void setGlobalContextVariable(IServiceLogConfig logConfig){
		ThreadContext.put("eventSource", logConfig.getEventSource());
		ThreadContext.put("eventSourceVersion", logConfig.getEventSourceVersion());
		ThreadContext.put("eventVersion",logConfig.getEventVersion()); 
	}
	
	/**
	 * Mutable holder passed from the createAdditionalErrorData helpers to constructLogEvent; the
	 * outer class reads and writes its private fields directly.
	 */
	public class AdditionalData{
		private Exception error;
		private int errorCode;
		private String errorMessage;
	}	
	
	
	private AdditionalData createAdditionalErrorData(Exception error, int errorCode, String errorMessage) {
		AdditionalData data = new AdditionalData();
		
		data.errorCode= errorCode;
		data.errorMessage = errorMessage;
		data.error = error;
		return data;
	}
	
	/**
	 * Sets only the exception, so errorCode keeps the int default 0 and errorMessage stays null.
	 */
	private AdditionalData createAdditionalErrorData(Exception error) {
		AdditionalData data = new AdditionalData();
		data.error = error;
		return data;
	}

}
