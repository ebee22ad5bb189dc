/*
 * One permission entry from the stored or served settings: an event name (or a product
 * environment name) with the legal classification id that decides whether it may be sent.
 */
package com.siemens.plm.bitools.analytics.sdk;

/**
 * The EventPermission - maps an event or product environment name to a legal classification.
 */
class EventPermission {

	private String id;
	private String event;
	private String env;
	private String classification;

	EventPermission id(String id) {
		this.id = id;
		return this;
	}

	EventPermission event(String event) {
		this.event = event;
		return this;
	}

	EventPermission env(String env) {
		this.env = env;
		return this;
	}

	EventPermission classification(String classification) {
		this.classification = classification;
		return this;
	}

	String getId() {
		return id;
	}

	String getEvent() {
		return event;
	}

	String getEnv() {
		return env;
	}

	String getClassification() {
		return classification;
	}
}
