/*
 * Holds the three values that DefaultLogger.setGlobalContextVariable copies into the Log4j thread
 * context.
 */
package com.siemens.plm.logger;

public interface IServiceLogConfig {
	
	void setEventSource (String eventSource);
	void setEventSourceVersion (String eventSourceVersion);
	void setEventVersion (String eventVersion);
	
	String  getEventSource();
	String  getEventSourceVersion();
	String  getEventVersion();
}
