/*
 * Holds the list of event notification configurations sent as the body of an add-notification
 * request. Jackson reads and writes it under the JSON key "configurations".
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Unknown JSON keys are skipped when reading, and a null list is left out entirely when writing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AddEventNotificationRequest {
	private List<EventNotificationConfiguration> configurations;

	@JsonGetter("configurations")
	public List<EventNotificationConfiguration> getConfigurations() {
		return this.configurations;
	}

	@JsonSetter("configurations")
	public void setConfigurations(List<EventNotificationConfiguration> configurations) {
		this.configurations = configurations;
	}
}
