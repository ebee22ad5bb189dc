/*
 * Builds one event under an Analytics instance, gathering cleaned string, number and stack-trace
 * properties in the inherited property list and then handing the finished event to
 * Analytics.submit with DO_EVENT. Every add re-measures the estimated size against a limit shared
 * by all events and flags the event as discarded once it goes over. log() then skips submission
 * but still marks the event logged, so each event reaches submit at most once.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class AnalyticsEvent represents a data logging event. It contains the
 * properties attached to the event by the product. The event is built
 * progressively and then logged by calling the log() function.
 * 
 */
public class AnalyticsEvent extends AnalyticsValue {
	private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");

	/**
	 * Static, so setMaxEventSize changes the limit for every event, but only size checks made
	 * after the change see the new value.
	 */
	private static int maxEventSize = AnalyticsConstants.DEFAULT_EVENT_SIZE;

	protected Analytics san = null;

	AnalyticsEvent(Analytics san, String name, EventType type) {
		super(name, type);
		this.san = san;
	}

	AnalyticsEvent(Analytics san, String name, Session sess, EventType type) {
		this(san, name, type);
		// Unlike the component constructors below, this one calls setSession even when sess is
		// null.
		setSession(sess);
	}

	AnalyticsEvent(Analytics san, String name, EventType type, String componentName, String componentVersion) {
		super(name, type, componentName, componentVersion);
		this.san = san;
	}

	AnalyticsEvent(Analytics san, String name, Session sess, EventType type, String componentName,
			String componentVersion) {
		super(name, type, componentName, componentVersion);
		this.san = san;
		if (sess != null) {
			setSession(sess);
		}
	}

	/**
	 * This is a constructor for the component specific analytics, used in
	 * creating the events logged through an AnalyticsInterface. The session is
	 * optional; when it is null the event carries no session.
	 * 
	 * @param san
	 *            - Analytics
	 * @param name
	 *            - String
	 * @param sess
	 *            - AnalyticsSession that is typically registered by the
	 *            component through the AnalyticsInterface.
	 * @param type
	 *            - EventType
	 * @param componentName
	 *            - String
	 * @param componentVersion
	 *            - String
	 */
	AnalyticsEvent(Analytics san, String name, AnalyticsSession sess, EventType type, String componentName,
			String componentVersion) {
		super(name, type, componentName, componentVersion);
		this.san = san;
		if (sess != null) {
			// Unwraps to the inner Session, the same type the other constructors take.
			setSession(sess.getSession());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "AnalyticsEvent [Name=" + getName() + ", data=" + getData() + "]";
	}

	/**
	 * Adds a string property to the event.
	 *
	 * @param key
	 *            the property key
	 * @param value
	 *            the property value
	 * @return this event
	 */
	public AnalyticsEvent addProperty(String key, String value) {
		// remove control characters
		this.addToPropertyList(key, new EventData(GeneralUtil.clean(value)));
		// Size is measured after every add, so the event is flagged as soon as one property takes
		// it past the limit; nothing in this class clears the flag.
		checkSize();
		return this;
	}

	/**
	 * Adds a double property to the event.
	 * 
	 * @param key
	 *            - String
	 * @param value
	 *            - double
	 * @return the analytics event
	 */
	public AnalyticsEvent addProperty(String key, double value) {
		this.addToPropertyList(key, new EventData(value));
		checkSize();
		return this;
	}

	/**
	 * Adds the stack trace for the current Error event. It appends the stack
	 * trace data to the event. If the event is not an Error event then this
	 * method will have no effect.
	 *
	 * @param stackTrace
	 *            the array of stack trace elements
	 * @return this event
	 */
	public AnalyticsEvent addStackTrace(StackTraceElement[] stackTrace) {
		if (this.getEventType() != EventType.ERROR) {
			LOGGER.warn("StackTrace can be added for an Error event only");
			return this;
		}

		// An empty trace adds nothing; a null array throws NullPointerException at this length
		// check.
		if (stackTrace.length == 0) {
			// no trace data to add
			return this;
		}

		int count = 0;
		EventData eventValue = new EventData(EventDataType.EVNT_DATA_TYPE_MAP_ARRAY);
		// Element 0 is the most recent call, so the cap keeps the innermost frames: with a cap of
		// 20 and 50 frames, frames 0 to 19 are added.
		int maxCnt = Analytics.getMaxStackTraceItemCnt();

		for (int i = 0; (i < stackTrace.length) && (count < maxCnt); i++) {
			StackTraceElement item = stackTrace[i];
			count++;

			String loc = GeneralUtil.parseLocation(item);
			String lib = GeneralUtil.parseLibrary(item);
			String meta = GeneralUtil.parseJARName(item);
			eventValue.addTraceItem(loc, lib, meta);
			
		}
		// All kept frames go under the single key std-Trace as one map-array value.
		this.addToPropertyList(ClientConstants.SAN_TAG_STD_TRACE, eventValue);
		checkSize();
		return this;
	}

	/**
	 * Submits the complete event for logging unless it was discarded for its
	 * size, and marks it as logged. A re-used event is not logged again.
	 */
	public void log() {
		if (!alreadyLogged) {
			if (!discard) {
				// A discarded event is still marked logged below, so a later log() on it reports a
				// re-used event rather than retrying.
				this.san.submit(ToDoItem.ToDoCode.DO_EVENT, this);
			}
			setLogged();
		} else {
			LOGGER.error("Log data with a re-used event");
		}
	}

	/**
	 * This method is used to set the limit to the maximum size of any event.
	 * Events exceeding this size will be discarded. The default is
	 * {@code AnalyticsConstants.DEFAULT_EVENT_SIZE}
	 *
	 * @param maxSize
	 *            the new maximum event size
	 */
	static void setMaxEventSize(int maxSize) {
		maxEventSize = maxSize;
	}

	/**
	 * Retrieves the current max event size.
	 * 
	 * @return int
	 */
	static int getMaxEventSize() {
		return maxEventSize;
	}

	/**
	 * Private method. This method is used to check the current size of the
	 * event. If it breaches the max event size then the event will be
	 * discarded.
	 */
	private void checkSize() {
		// Strictly greater: with the default limit of 100000, an estimate of 100001 discards while
		// exactly 100000 is kept; the estimate is computed again for the message.
		if (this.getEstimatedSize() > maxEventSize) {
			this.discard = true;
			LOGGER.debug(
					MessageFormat.format("Discarding '{0}'. Current size = {1}, max size = {2}",
							this.getName(),
							this.getEstimatedSize(),
							maxEventSize));
		}
	}

}
