/*
 * Structured application logger on top of Log4j. Each log method except logMetric names its Log4j
 * logger after the calling class, records the caller's class, method, file and line from the
 * stack, and formats the message. It then passes the message to constructLogEvent, which builds a
 * field map and emits it through Log4j's EventLogger. The map joins the message, optional error
 * data and any exception with request details, two headers and session identity. These come from
 * the static IRequestScopeContext set by getAppLogger, together with event-source values that
 * setGlobalContextVariable keeps in system properties.
 */
package com.siemens.plm.webapp.logger;

import com.siemens.plm.logger.IServiceLogConfig;
import com.siemens.plm.logger.IServiceLogger;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.apache.logging.log4j.EventLogger;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.message.StructuredDataMessage;

public class ServiceCustomLogger implements IServiceLogger {

	static final String LOG_TYPE = "logType";
	static final String LOG_EVENT = "logevent";
	static final String METRIC_EVENT = "metricevent";
	/**
	 * Same name as the header and request attribute that LogCorrelationIdHandler uses.
	 */
	static final String LOG_OBJ_CORRELATION_ID_FIELD = "X-Siemens-Correlation-Id";
	/**
	 * These three keys name JVM system properties written by setGlobalContextVariable and copied
	 * into the ThreadContext on every event.
	 */
	static final String EVENT_SOURCE = "eventSource";
	static final String EVENT_SOURCE_VERSION = "eventSourceVersion";
	static final String EVENT_VERSION = "eventVersion";
	/**
	 * Caller details rewritten by setCallerData on each log call; className and eventName are
	 * copied into the ThreadContext.
	 */
	String eventName;
	String className;
	String fileName;
	int lineNumber;

	/**
	 * Static, so it is shared by every instance, and the latest getAppLogger call replaces it for
	 * all of them.
	 */
	static IRequestScopeContext requestContextAccessor;

	IServiceLogConfig logConfig;

	/**
	 * Frame 0 is getStackTrace and frame 1 the running method, so frame 2 is its caller. When the
	 * logger is built through getAppLogger, that caller is getAppLogger itself, so this first
	 * logger is named after this class until a log method replaces it.
	 */
	private Logger logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());

	protected ServiceCustomLogger() {
	}

	public static ServiceCustomLogger getAppLogger(IRequestScopeContext requestScopeContextAccessor) {
		requestContextAccessor = requestScopeContextAccessor;
		return new ServiceCustomLogger();
	}

	public void logCritical(String message, Object... args) {
		// Frame 2 here is the code that called logCritical, so a call from a class Foo resolves
		// the Log4j logger for Foo.
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		// The message is a String.format pattern: a literal % must be written %%, and a specifier
		// without a matching argument throws an IllegalFormatException before anything is logged.
		message = String.format(message, args);
		constructLogEvent(message, Level.FATAL, null, null);
	}

	public void logCritical(String message, Exception ex, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.FATAL, ex, null);
	}

	public void logCritical(int errorCode, String message, String errorMessage, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.FATAL, null, createAdditionalErrorData(errorCode, errorMessage));
	}

	public void logCritical(Exception ex, String message, int errorCode, String errorMessage, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.FATAL, ex, createAdditionalErrorData(errorCode, errorMessage));
	}

	public void logDebug(String message, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.DEBUG, null, null);
	}

	public void logError(String message, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.ERROR, null, null);
	}

	public void logError(String message, Exception ex, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.ERROR, ex, null);

	}

	public void logError(int errorCode, String message, String errorMessage, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.ERROR, null, createAdditionalErrorData(errorCode, errorMessage));
	}

	public void logError(Exception ex, String message, int errorCode, String errorMessage, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.ERROR, ex, createAdditionalErrorData(errorCode, errorMessage));
	}

	@Override
    public void logInfo(String message, Object... args) {
        logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
        setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.INFO, null, null);
	}

	private void setCallerData() {
		// Frame 3 is one level above the log method: 0 is getStackTrace, 1 setCallerData, 2 the
		// log method and 3 its caller. A wrapper method placed between the caller and the log
		// method would shift this to the wrapper.
		className = Thread.currentThread().getStackTrace()[3].getClassName();
		eventName = Thread.currentThread().getStackTrace()[3].getMethodName();
		fileName = Thread.currentThread().getStackTrace()[3].getFileName();
		lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();

	}

	public void logMetric(String actionName, Number value, String unitType) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		// Nothing is logged if any of the three arguments is null.
		if (actionName != null && value != null && unitType != null) {
			Map<String, Object> logMessage = new HashMap<String, Object>();
			logMessage.put("actionName", actionName);
			logMessage.put("value", value);
			logMessage.put("unitType", unitType);
			logMessage.put(LOG_TYPE, METRIC_EVENT);
			// The metric map goes straight to the caller's logger at INFO, without the correlation
			// id, request fields or session fields.
			logger.info(logMessage);
		}

	}

	public void logTrace(String message, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.TRACE, null, null);
	}

	public void logTrace(String message, Exception ex, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.TRACE, ex, null);
	}

	public void logTrace(Exception ex, String message, int errorCode, String errorMessage, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.TRACE, ex, createAdditionalErrorData(errorCode, errorMessage));
	}

	public void logWarning(String message, Object... args) {
		logger = LogManager.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		setCallerData();
		message = String.format(message, args);
		constructLogEvent(message, Level.WARN, null, null);
	}

	public boolean updateLogLevel(String levelName) {
		// Critical is mapped to Log4j's FATAL, the level logCritical uses; e.g. "critical" becomes
		// "Fatal", which matches a current level of FATAL case-insensitively.
		String mappedLevelName = "Critical".equalsIgnoreCase(levelName) ? "Fatal" : levelName;

		LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
		Configuration config = loggerContext.getConfiguration();
		// getLogger() with no name gives this class's logger, and getLoggerConfig returns the
		// nearest configured LoggerConfig for it, so the change applies to every logger governed
		// by that config.
		LoggerConfig loggerConfig = config.getLoggerConfig(LogManager.getLogger().getName());
		String currentLogLevelName = loggerConfig.getLevel().name();

		if (currentLogLevelName.equalsIgnoreCase(mappedLevelName)) {
			return true;
		}

		Level newLevel;
		try {
			// An unknown name, or a null one, throws here and the method returns false.
			newLevel = Level.valueOf(mappedLevelName);
		} catch (Exception e) {
			logger.error(String.format("Invalid loglevel %s", mappedLevelName), e);
			return false;
		}

		boolean result = false;
		try {
			loggerConfig.setLevel(newLevel);
			// updateLoggers pushes the changed config to loggers already created.
			loggerContext.updateLoggers();
			result = true;
		} catch (Exception e) {
			logger.error("Unable to reconfigure loglevel");
		}
		return result;
	}

	private Map<String, Object> constructLogEvent(String message, Level level, Exception ex, AdditionalData input) {
		Map<String, Object> logObj = constructLogObject(message, ex, input);
		// The whole event map is stored as its toString text under a single message key of a
		// structured message with empty id, message and type, so it renders like
		// {logType=logevent, message=...}. EventLogger logs through its own Log4j logger, so these
		// events follow that logger's configuration rather than the logger field.
		StructuredDataMessage msg = new StructuredDataMessage("", "", "");
		msg.put("message", logObj.toString());
		EventLogger.logEvent(msg, level);
		return logObj;
	}

	/**
	 * Inner, non-static class: each instance needs an enclosing logger, which is why
	 * createAdditionalErrorData builds them.
	 */
	public class AdditionalData {
		private int errorCode;
		private String errorMessage;

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
	}

	private Map<String, Object> constructLogObject(String message, Exception ex, AdditionalData input) {

		Map<String, Object> log = createFromLogConfig();
		log.put(LOG_TYPE, LOG_EVENT);
		log.put("eventTime", LocalDateTime.now());
		log.put("message", message);
		if (input != null) {
			log.put("errorCode", input.errorCode);
			log.put("errorMessage", input.errorMessage);
		}
		// The exception object itself is stored, so the map text shows it through its toString,
		// which gives type and message but no stack trace.
		if (ex != null) {
			log.put("Exception", ex);
		}

		log.put(LOG_OBJ_CORRELATION_ID_FIELD,
				requestContextAccessor != null ? requestContextAccessor.getCorrelationId() : null);
		return log;

	}

	private Map<String, Object> createFromLogConfig() {
		Map<String, Object> logFromConfig = new HashMap<String, Object>();

		// ThreadContext values are thread-local and are not removed, so they stay on the thread
		// for later log events, including those of other loggers. The event-source values are null
		// unless setGlobalContextVariable has run or the properties were set another way.
		ThreadContext.put("className", className);
		ThreadContext.put("eventName", eventName);
		ThreadContext.put("eventSource", System.getProperty(EVENT_SOURCE));
		ThreadContext.put("eventSourceVersion", System.getProperty(EVENT_SOURCE_VERSION));
		ThreadContext.put("eventVersion", System.getProperty(EVENT_VERSION));

		if (requestContextAccessor != null) {
			ServletRequest request = requestContextAccessor.getRequestInfo();

			if (request != null) {
				logFromConfig.put("localIpAddress",request.getLocalAddr());
				logFromConfig.put("remoteIpAddress",request.getRemoteAddr());
				logFromConfig.put("localPort",request.getLocalPort());
				logFromConfig.put("remotePort",request.getRemotePort());
				logFromConfig.put("isHttps",request.isSecure());
				logFromConfig.put("host" ,request.getRemoteHost());
			}

			Map<String, String> headers = requestContextAccessor.getHeaders();

			if (headers != null) {
				// Headers are looked up by these exact keys, so the supplied map must use this
				// spelling unless it ignores case; a missing header is stored as null.
				String userAgent = headers.get("User-Agent");
				logFromConfig.put("user-agent", userAgent);
			
				String referer = headers.get("Referer");
				logFromConfig.put("referer",referer);
			}

		}
		return setPropertiesByClientContext(logFromConfig);
	}

	private Map<String, Object> setPropertiesByClientContext(Map<String, Object> logFromConfig) {
		if (requestContextAccessor != null) {
			ISessionInfo sessionInfo = requestContextAccessor.getSessionInfo();

			if (sessionInfo != null) {
				// getClientContext is dereferenced directly, so a session with a null
				// ClientContext throws NullPointerException here.
				logFromConfig.put("OriginAccountId", sessionInfo.getClientContext().getOriginAccountId());
				logFromConfig.put("OriginAccountName", sessionInfo.getClientContext().getOriginAccountName());
				logFromConfig.put("OriginUserId", sessionInfo.getClientContext().getOriginUserId());
				logFromConfig.put("PrecedingCallerAccountId", sessionInfo.getClientContext().getPrecedingCallerAccountId());
				logFromConfig.put("PrecedingCallerAccountName", sessionInfo.getClientContext().getPrecedingCallerAccountName());
				logFromConfig.put("PrecedingCallerUserId", sessionInfo.getClientContext().getPrecedingCallerUserId());
				logFromConfig.put("PrecedingCallerService", sessionInfo.getClientContext().getPrecedingCallerService());
				logFromConfig.put("PrecedingCallerApi", sessionInfo.getClientContext().getPrecedingCallerApi());
				logFromConfig.put("CurrentCallerAccountId", sessionInfo.getAccountId());
				logFromConfig.put("CurrentCallerAccountName", sessionInfo.getAccountName());
				logFromConfig.put("CurrentCallerUserId", sessionInfo.getUserId());
			}

		}
		return logFromConfig;
	}

	/**
	 * System properties are JVM-wide, so the last call applies to every logger in the process; a
	 * null value from the config throws NullPointerException in System.setProperty.
	 */
	public static void setGlobalContextVariable(IServiceLogConfig logConfig) {
		System.setProperty(EVENT_SOURCE, logConfig.getEventSource());
		System.setProperty(EVENT_SOURCE_VERSION, logConfig.getEventSourceVersion());
		System.setProperty(EVENT_VERSION, logConfig.getEventVersion());
	}

	private AdditionalData createAdditionalErrorData(int errorCode, String errorMessage) {
		AdditionalData data = new AdditionalData();
		data.errorCode = errorCode;
		data.errorMessage = errorMessage;
		return data;
	}
}
