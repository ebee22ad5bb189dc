/*
 * Data set for the lifetime of one session before it starts: the customer id, the hashed user id
 * and the session-level tags. DataLogger writes them into each record of that session as "scid",
 * "suid" and "spt".
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SessionData - identifiers and tags attached to every record of a session.
 */
public class SessionData {

	private String customerID = "";
	private String userID = "";
	private Map<String, List<String>> sessTagMap = null;

	String getCustomerID() {
		return customerID;
	}

	void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	String getUserID() {
		return userID;
	}

	void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Creates the session tag map unless it already exists.
	 */
	void createSessTagMap() {
		if (sessTagMap == null) {
			sessTagMap = new HashMap<>();
		}
	}

	Map<String, List<String>> getSessTagMap() {
		return sessTagMap;
	}
}
