/*
 * Wraps a Session and moves it through three states tracked by active and alreadyEnded: configured
 * but not started, active, and ended. Customer ID, user ID and tags are accepted only before start
 * and gathered in a lazily created SessionData. start then either logs a plain $b PLACE event or
 * hands that data to Analytics.startSessionWithSessionData. While active, the session creates
 * events, commands and errors bound to its Session and collects its own aggregates, which end()
 * flushes before logging the $e marker. Calls made in the wrong state are ignored, most with a
 * logged message, or return an event with an empty name.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The AnalyticsSession class represents a single session item within the
 * Analytics framework. The lifecycle of the instance is started by calling the
 * {@code start()} method and stopped by calling the {@code end()} method. These
 * methods will log the {@code SAN_TAG_SESSION_START} and
 * {@code SAN_TAG_SESSION_STOP} items to the log. All other items in between will
 * occur between these markers.
 * 
 */
public class AnalyticsSession {
	private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");

	/**
	 * Placeholder only; both constructors replace it.
	 */
	private Session session = Analytics.SAN_DEFAULT_SESSION;

	/** The san. */
	private Analytics san = null;

	/**
	 * Package-private; set by end() and by the wrapping constructor for an invalid Session, after
	 * which the logging and aggregating methods refuse or return an empty-named event.
	 */
	boolean alreadyEnded = false;

	private boolean active = false;

	private Map<String, Map<String, AggregateData>> sessAggregateValueMap = new HashMap<>();

	/**
	 * Null until an identifier or tag is set; start() uses null to choose the plain start event.
	 */
	private SessionData sessionData = null;

	/**
	 * Gets the san.
	 *
	 * @return the san
	 */
	public Analytics getSan() {
		return san;
	}

	/**
	 * Instantiates a new analytics session.
	 *
	 * @param san
	 *            the san
	 * @param startSession
	 *            flag to start the session immediately
	 */
	AnalyticsSession(Analytics san, boolean startSession) {
		this.san = san;
		session = new Session();
		// With startSession false the session stays inactive, the only state in which identifiers
		// and tags can still be set.
		if (startSession) {
			sendStartEvent();
			active = true;
		}
	}

	/**
	 * Instantiates a new analytics session.
	 *
	 * @param san
	 *            the san
	 * @param sess
	 *            the session
	 */
	AnalyticsSession(Analytics san, Session sess) {
		this.san = san;
		this.session = sess;
		// Wrapping an existing Session counts as already started, so no $b event is sent; an
		// invalid Session is marked ended at once.
		active = true;

		if (!session.isValid()) {
			alreadyEnded = true;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "AnalyticsSession [sessionId=" + session.toString() + "]";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return this.session.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AnalyticsSession other = (AnalyticsSession) obj;
		// Equality and hashCode both follow the wrapped Session, so two wrappers around the same
		// Session are equal.
		return this.session.equals(other.session);
	}

	private void sendStartEvent() {
		new AnalyticsEvent(this.san, AnalyticsConstants.SAN_TAG_SESSION_START, session, EventType.PLACE).log();
	}

	/**
	 * Start the session and log the appropriate start event if not already
	 * started. If the session has already been started there will be no further
	 * action.
	 */
	public void start() {
		// Only active is checked, so a second start() on a running session does nothing.
		if (!active) {

			if (sessionData == null) {
				this.sendStartEvent();
			} else {
				// With identifiers or tags present, the start goes through Analytics with the
				// SessionData instead of a bare $b event.
				Analytics.startSessionWithSessionData(session, sessionData);
				LOGGER.debug(MessageFormat.format("Started session {0}", session));
			}
			active = true;
		}
	}

	/**
	 * Returns the session ID that is encapsulated by this object.
	 *
	 * @return the session ID
	 */
	public Session getSession() {
		return session;
	}

	

/**
	 * Set a customer identifier for this session. This is the ID of the
	 * customer for which this information is collected.
	 *
	 * @param name the new customer identifier
	 */
	public void setCustomerIdentifier(String name) {
		if (!alreadyEnded && !active) {
			String cleanName = GeneralUtil.clean(name);
			// The cleaned name is validated, but the name as passed is what gets stored; a call
			// after start() or end() is dropped without any message.
			if (GeneralUtil.isValidKey(cleanName)) {
				if (sessionData == null) {
					sessionData = new SessionData();
				}
				sessionData.setCustomerID(name);
			} else {
				LOGGER.warn("Customer ID is empty");
			}
		}
	}

	/**
	 * Sets a user identifier for the session. This identifier is hashed and
	 * the hashed output is logged.
	 *
	 * @param name
	 *            the new user identifier
	 */
	public void setUserIdentifier(String name) {
		if (!alreadyEnded && !active) {
			String cleanName = GeneralUtil.clean(name);
			if (GeneralUtil.isValidKey(cleanName)) {
				// Only the hash of the cleaned name is kept in SessionData.
				String hashedID = GeneralUtil.hashSanID(cleanName);
				if (sessionData == null) {
					sessionData = new SessionData();
				}
				sessionData.setUserID(hashedID);
			} else {
				LOGGER.warn("User ID is empty");
			}
		}
	}

	/**
	 * Adds a session related user tag.
	 * 
	 * @param category
	 *            one of the allowed AnalyticsTagCategory
	 * @param name
	 *            - String
	 */
	public void addTag(AnalyticsTagCategory category, String name) {
		if (!alreadyEnded && !active) {
			String cleanName = GeneralUtil.clean(name);
			if (GeneralUtil.isValidKey(cleanName)) {
				// A name already in the main tag map for this category is skipped, so it is not
				// added again at session level.
				if (!Analytics.existsInMainTagMap(category, name)) {
					if (sessionData == null) {
						sessionData = new SessionData();
					}
					sessionData.createSessTagMap();
					Analytics.addNewTag(category.getCategory(), name, sessionData.getSessTagMap());
				}
			} else {
				LOGGER.warn(MessageFormat.format("Invalid session tag name {0}", name));
			}
		} else {
			LOGGER.warn("Cannot add tag. Session is invalid or Session has already started");
		}

	}

	/**
	 * Log a place event. A place event is used to log the user's flow within
	 * the product by logging markers that represent the UI tab or page that he
	 * is on.
	 *
	 * @param place
	 *            the place string
	 */
	public void logPlace(String place) {
		// Requires an active, not ended session; before start() or after end() the place is only
		// reported as an error.
		if (!alreadyEnded && active) {
			String cleanPlace = GeneralUtil.clean(place);
			if (GeneralUtil.isValidKey(cleanPlace)) {
				new AnalyticsEvent(this.san, cleanPlace, session, EventType.PLACE).log();
			} else {
				LOGGER.error("logPlace: place is invalid.");
			}

		} else {
			LOGGER.error("logPlace: session is invalid.");
		}
	}

	
	/**
	 * Log an idle event.
	 */
	public void logIdle() {
		if (!alreadyEnded && active) {
			new AnalyticsEvent(this.san, AnalyticsConstants.SAN_TAG_SESSION_IDLE, session, EventType.PLACE).log();
		} else {
			LOGGER.error("logIdle: session is invalid.");
		}
	}

	/**
	 * Creates a new analytics data event with a name. This name should be a
	 * specific identifer which identifies this specific event and can be
	 * anything delimited by periods e.g. "File.Open". Names can be any
	 * printable characters except for double quotes and backslashes. Any
	 * leading and trailing spaces are removed.
	 *
	 * @param name
	 *            the name or ID of the event
	 * @return the new event object
	 */
	public AnalyticsEvent newEvent(String name) {
		String cleanName = "";
		if (!alreadyEnded && active) {
			cleanName = GeneralUtil.clean(name);
			if (!GeneralUtil.isValidKey(cleanName)) {
				LOGGER.error("newEvent: name is invalid.");
				cleanName = "";
			}

		} else {
			LOGGER.error("newEvent: session is invalid.");
		}
		// An event is always returned, even for an invalid name or session; it then has an empty
		// name but still carries this session.
		return new AnalyticsEvent(this.san, cleanName, session, EventType.EVENT);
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
		String cleanCmdName = "";
		if (!alreadyEnded && active) {
			cleanCmdName = GeneralUtil.clean(name);
			if (!GeneralUtil.isValidKey(cleanCmdName)) {
				LOGGER.error("newCommand: name is invalid.");
				cleanCmdName = "";
				stdCmd = "";
			}

		} else {
			LOGGER.error("newCommand: session is invalid.");
		}

		// When the session is not active the event keeps the name std-Cmd but gets no std-Name,
		// whereas an invalid command name empties both.
		AnalyticsEvent cmdEv = new AnalyticsEvent(this.san, stdCmd, session, EventType.COMMAND);
		if (!cleanCmdName.isEmpty()) {
			cmdEv.addProperty(ClientConstants.SAN_TAG_STD_NAME, cleanCmdName);
		}
		return cmdEv;
	}

	/**
	 * This method is used to create a new error event. The new event returned
	 * can have more properties added to it like properties from general events
	 * and also additional error specific properties like stack trace data. This
	 * event will contain information about the session ID from which this error
	 * was reported. Typically this method will be used when handling an
	 * exception, where the exception class name can be sent as the errorCode
	 * parameter.
	 *
	 * @param errorCode
	 *            the error code or type of the error.
	 * @param errorMessage
	 *            the relevant error message
	 * @return the error event
	 */
	public AnalyticsEvent newError(String errorCode, String errorMessage) {
		if (!alreadyEnded && active) {
			// Session errors carry an empty component name and version.
			return Analytics.createErrorEvent(session, errorCode, errorMessage, "", "");
		}
		LOGGER.error("newError: session is invalid.");
		// Outside an active session the caller still gets an ERROR event, but with an empty name
		// and without the error code or message.
		return new AnalyticsEvent(this.san, "", session, EventType.ERROR);
	}

	/**
	 * Increments the aggregated counter with the given group and counter name
	 * for this session.
	 *
	 * @param groupName
	 *            the group name
	 * @param counterName
	 *            the counter name
	 */
	public void incrementCounter(String groupName, String counterName) {
		if (!alreadyEnded && active) {
			// Counter and value aggregates share sessAggregateValueMap and are kept apart only by
			// the names passed in.
			Analytics.aggValue(groupName, counterName, 1.0, true, sessAggregateValueMap);
		} else {
			LOGGER.error("incrementCounter: session is invalid.");
		}
	}

	/**
	 * Aggregate values with same event and property name for this session.
	 *
	 * @param eventName
	 *            the event name
	 * @param propertyName
	 *            the property name
	 * @param value
	 *            the value
	 */
	public void aggregateValue(String eventName, String propertyName, double value) {
		if (!alreadyEnded && active) {
			Analytics.aggValue(eventName, propertyName, value, false, sessAggregateValueMap);
		} else {
			LOGGER.error("aggregateValue: session is invalid.");
		}
	}
	
	/**
	 * Logs any pending aggregated data for this session.
	 * If it is called again with no new aggregated data
	 * in between, nothing is sent.
	 */
	public void logAggregatedValues() {
		if (!alreadyEnded && active) {
			if (!sessAggregateValueMap.isEmpty()) {
				Analytics.sendAggregateValues(sessAggregateValueMap, session, "", "");
				sessAggregateValueMap.clear();
			}
		} else {
			LOGGER.error("logAggregatedValues: session is invalid.");
		}
	}

	/**
	 * Ends the session and logs the end event. Ignores invalid sessions.
	 */
	public void end() {
		if (!alreadyEnded && active) {
			// ending session - log pending metrics
			if (!sessAggregateValueMap.isEmpty()) {
				Analytics.sendAggregateValues(sessAggregateValueMap, session, "", "");
				sessAggregateValueMap.clear();
			}

			new AnalyticsEvent(this.san, AnalyticsConstants.SAN_TAG_SESSION_STOP, session, EventType.PLACE).log();
			// Setting alreadyEnded makes later logging, aggregating and end() calls fail their
			// state check.
			alreadyEnded = true;
			active = false;
			LOGGER.debug(MessageFormat.format("ended session {0}", session));
		} else {
			LOGGER.error("end: session is invalid.");
		}

	}

}
