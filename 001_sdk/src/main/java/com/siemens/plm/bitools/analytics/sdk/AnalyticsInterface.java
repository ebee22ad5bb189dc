/*
 * Gives one product component its own entry points for events, commands, errors and aggregates.
 * Each event is stamped with the component name and version held here and, when set, the Session
 * inside componentSession. Events are built as AnalyticsEvent objects tied to the shared Analytics
 * instance, while errors and aggregate flushes go through static Analytics helpers. Aggregates
 * collect in a per-interface map, keyed first by group or event name and then by counter or
 * property name, until logAggregatedValues sends and empties it. Name and version start empty, and
 * setComponent fills them only after validation.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is to be used for logging events associated with a particular
 * component or sub-module of the product. For e.g. a PDM system (product) may
 * have the component named 1. Client 2. Server 3. Agent. This component
 * information is added to all the events logged through this interface of the
 * PDM system. In addition it keeps component-specific aggregated values and
 * an optional session for its events.
 *
 */
public class AnalyticsInterface {
	private Analytics sanInstance = null;

	private String componentName;

	private String componentVersion;

	/**
	 * Null means events from this interface carry no session; newError and the event constructors
	 * both check for it.
	 */
	private AnalyticsSession componentSession;

	private static SanLogging LOGGER = new SanLogging(ClientConstants.SAN_LOGGER);

	/**
	 * Outer key is the group or event name, inner key the counter or property name;
	 * Analytics.aggValue fills it and logAggregatedValues empties it.
	 */
	private Map<String, Map<String, AggregateData>> componentAggValueMap = new HashMap<>();

	AnalyticsInterface(Analytics instance) {
		this.componentName = "";
		this.componentVersion = "";
		componentSession = null;
		this.sanInstance = instance;
	}

	/**
	 * Registers the component with the given name and version. Both values
	 * must be non-empty; otherwise nothing is changed.
	 * 
	 * @param componentName
	 *            - String
	 * @param componentVersion
	 *            - String
	 * 
	 */
	public void setComponent(String componentName, String componentVersion) {
		// A null argument throws NullPointerException here; an empty one leaves name and version
		// unchanged.
		if (componentName.isEmpty() || componentVersion.isEmpty()) {
			LOGGER.info(MessageFormat.format("Component name and version were already set to {0}, {1}",
					componentName,
					componentVersion));
		} else {

			// The cleaned copies are used only for validation; the arguments as passed are what
			// get stored below.
			String cleanComponentName = GeneralUtil.clean(componentName);
			String cleanComponentVersion = GeneralUtil.clean(componentVersion);

			GeneralUtil.validateProductName(cleanComponentName);
			GeneralUtil.validateProductVersion(cleanComponentVersion);
			setComponentName(componentName);
			setComponentVersion(componentVersion);

			LOGGER.info(MessageFormat.format("Component name and version now set to {0}, {1}",
					componentName,
					componentVersion));

		}

	}

	/**
	 * Asks the Analytics instance for the provisioned version string.
	 *
	 * @return the string
	 */
	public String askVersion() {
		return Analytics.askVersion();
	}

	/**
	 * Creates a new analytics data event with a name. This name should be a
	 * specific identifier which identifies this specific event and can be
	 * anything delimited by periods e.g. "File.Open". Names can be any printable
	 * characters except for double quotes and backslashes. Any leading and
	 * trailing spaces are removed.
	 *
	 * @param name
	 *            the name or ID of the event
	 * @return the new event object
	 */
	public AnalyticsEvent newEvent(String name) {
		String cleanName = GeneralUtil.clean(name);

		// An invalid name does not stop creation: the event is still returned, with an empty name.
		if (!GeneralUtil.isValidKey(cleanName)) {
			LOGGER.error("Component newEvent: event name is invalid.");
			cleanName = "";
		}
		return new AnalyticsEvent(this.sanInstance,
				cleanName,
				componentSession,
				EventType.EVENT,
				componentName,
				componentVersion);
	}

	/**
	 * Creates a new command event. Commands are just events whose usage
	 * should be logged.
	 *
	 * @param name
	 *            - String (the name of the command)
	 * @return the analytics event
	 */
	public AnalyticsEvent newCommand(String name) {

		String stdCmd = ClientConstants.SAN_TAG_STD_CMD;
		String cleanCmdName = GeneralUtil.clean(name);

		// Valid input gives an event named std-Cmd with the command in std-Name, so File.Open
		// becomes std-Cmd carrying std-Name File.Open; invalid input gives an event with an empty
		// name and no std-Name.
		if (!GeneralUtil.isValidKey(cleanCmdName)) {
			LOGGER.error("Component Command: name is invalid.");
			cleanCmdName = "";
			stdCmd = "";
		}
		AnalyticsEvent cmdEv = new AnalyticsEvent(this.sanInstance,
				stdCmd,
				componentSession,
				EventType.COMMAND,
				componentName,
				componentVersion);
		if (!cleanCmdName.isEmpty()) {
			cmdEv.addProperty(ClientConstants.SAN_TAG_STD_NAME, cleanCmdName);
		}
		return cmdEv;
	}

	/**
	 * This method is used to create a new error event. The new event returned
	 * can have more properties added to it like properties from general events
	 * and also additional error specific properties like stack trace data. The
	 * event carries the session set through setSessionID, if any, and the data
	 * related to this component. Typically this method will be used when
	 * handling an exception, where the exception class name can be sent as the
	 * errorCode parameter.
	 *
	 * @param errorCode
	 *            the error code or type of the error.
	 * @param errorMessage
	 *            the relevant error message
	 * @return the error event
	 */
	public AnalyticsEvent newError(String errorCode, String errorMessage) {
		// With no registered session, null is passed through, since there is no inner Session to
		// read.
		if (this.componentSession == null) {
			return Analytics.createErrorEvent(null, errorCode, errorMessage, this.componentName, this.componentVersion);
		}
		return Analytics.createErrorEvent(componentSession.getSession(),
				errorCode,
				errorMessage,
				componentName,
				componentVersion);
	}

	/**
	 * Increments the aggregated counter with the given group and counter name
	 * for this component.
	 *
	 * @param groupName
	 *            the group name
	 * @param counterName
	 *            the counter name
	 */
	public void incrementCounter(String groupName, String counterName) {
		// Counter mode: AggregateData grows only its sum, so the counter total is read from the
		// sum.
		Analytics.aggValue(groupName, counterName, 1.0, true, componentAggValueMap);
	}

	/**
	 * Aggregate values with same event and property name for this component.
	 *
	 * @param eventName
	 *            the event name
	 * @param propertyName
	 *            the property name
	 * @param value
	 *            the value
	 */
	public void aggregateValue(String eventName, String propertyName, double value) {
		// Full mode: AggregateData also tracks count, max, min and the rounded mean for the pair.
		Analytics.aggValue(eventName, propertyName, value, false, componentAggValueMap);
	}

	/**
	 * This method is used to set the session so that all future events
	 * created through this interface will be marked with the session ID of the
	 * given session.
	 * 
	 * @param session
	 *            - AnalyticsSession
	 * 
	 */
	public void setSessionID(AnalyticsSession session) {
		// Only events created after this call pick up the session; events already built keep what
		// they read at construction.
		componentSession = session;

	}

	/**
	 * This method is used to nullify the session Id so that all future events
	 * created through this interface will not be marked with any session ID.
	 * 
	 */
	public void clearSessionID() {
		componentSession = null;
	}

	/**
	 * Asks the product name.
	 * 
	 * @param ifc
	 *            - AnalyticsInterface from which the request came.
	 * @return String
	 */
	public String askProductName(AnalyticsInterface ifc) {
		return Analytics.getProductName();

	}

	/**
	 * Asks the product version.
	 * 
	 * @param ifc
	 *            - AnalyticsInterface from which the request came.
	 * @return String
	 */
	public String askProductVersion(AnalyticsInterface ifc) {
		return Analytics.getProductVersion();

	}

	/**
	 * This method is used to log any pending aggregated data of the component.
	 * If it is called again with no new aggregated data in between, nothing
	 * is sent.
	 */
	void logAggregatedValues() {
		if (!componentAggValueMap.isEmpty()) {
			// Sent with a null session, so component aggregates are not tied to componentSession;
			// clearing after the send is what keeps a repeat call from sending the same data
			// twice.
			Analytics.sendAggregateValues(componentAggValueMap, null, componentName, componentVersion);
			componentAggValueMap.clear();
		}
	}

	String getComponentName() {
		return componentName;
	}

	/**
	 * Stores the value without the cleaning and validation that setComponent applies.
	 */
	void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	String getComponentVersion() {
		return componentVersion;
	}

	void setComponentVersion(String componentVersion) {
		this.componentVersion = componentVersion;
	}

}
