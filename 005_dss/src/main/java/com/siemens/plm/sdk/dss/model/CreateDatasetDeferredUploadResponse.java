/*
 * Holds the response to a deferred-upload dataset creation, pairing a ticket id with a Dataset
 * object. Jackson fills both from JSON and ignores any other keys.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateDatasetDeferredUploadResponse {
	/**
	 * Null when the response carries no "ticketId" key.
	 */
	private String ticketId;
	private Dataset dataset;

	@JsonGetter("ticketId")
	public String getTicketId() {
		return this.ticketId;
	}

	@JsonSetter("ticketId")
	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	@JsonGetter("dataset")
	public Dataset getDataset() {
		return this.dataset;
	}

	@JsonSetter("dataset")
	public void setDataset(Dataset dataset) {
		this.dataset = dataset;
	}
}
