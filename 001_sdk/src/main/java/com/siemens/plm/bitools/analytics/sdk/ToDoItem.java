/*
 * Pairs an action code with its event data and stamps the pair with the time it was constructed.
 * The code and timestamp have no setters here, while the event data can be swapped through
 * setSanEvent.
 */
package com.siemens.plm.bitools.analytics.sdk;

/**
 * Class internally required for the SAN SDK for marking tasks to be executed.
 */
class ToDoItem {

	/** Lifecycle Manager code for action */
	private ToDoCode code;

	/** Data for the "todo" item */
	private AnalyticsValue sanEvent;

	/** Time the item was initiated */
	private String timestamp;

	/**
	 * Enumeration of the actions a "todo" item can stand for.
	 */
	enum ToDoCode {
		DO_EVENT,
		DO_TERM,
		DO_CLIENT,
		DO_COMMIT,
		DO_SUSPEND,
		DO_RESUME,
		DO_PROD_ENV,
		DO_PULL_DATA,
		DO_PUSH_DATA,
		DO_SUSPEND_TERM,
		DO_SYNC,
		DO_SESSION_START,
		DO_PII_EVENT,
		DO_ENABLE_NECESSARY,
		DO_ENABLE_OPTIONAL,
		DO_DISABLE_NECESSARY,
		DO_DISABLE_OPTIONAL,
		DO_LOAD_PERMISSIONS
	}

	/**
	 * Creates the item and stamps it with the current time.
	 *
	 * @param todoCode  - Action code
	 * @param event     - Data for the action
	 */
	ToDoItem(ToDoCode todoCode, final AnalyticsValue event) {
		this.code = todoCode;
		this.sanEvent = event;
		// The timestamp is taken in the constructor, so it records when the item was built.
		this.timestamp = GeneralUtil.getCurrentTimeStamp();
	}

	/**
	 * @return String
	 */
	@Override
	public String toString() {
		// Only the action code is printed; the event data and the timestamp are left out.
		StringBuilder bld = new StringBuilder();
		bld.append("ToDoItem [code=");
		bld.append(code);
		bld.append("]");
		return bld.toString();
	}

	/**
	 * @return ToDoCode
	 */
	ToDoCode getCode() {
		return code;
	}

	/**
	 * @return String
	 */
	String getTimestamp() {
		return timestamp;
	}

	/**
	 * @return Returns the sanEvent.
	 */
	public AnalyticsValue getSanEvent() {
		return this.sanEvent;
	}

	/**
	 * @param eventData
	 *            The sanEvent to set.
	 */
	public void setSanEvent(AnalyticsValue eventData) {
		this.sanEvent = eventData;
	}

}
