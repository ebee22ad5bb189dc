/*
 * Holds the result of a dataset copy as read from JSON: the source id and source version id
 * alongside a Dataset object. Unknown keys are ignored, and null fields are omitted when the
 * object is written back out.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CopyDatasetResponse {
	private String sourceVersionId;
	private String sourceId;
	/**
	 * Stays null, and so is absent when written out again, if the JSON carries no "dataset" key.
	 */
	private Dataset dataset;

	@JsonGetter("sourceVersionId")
	public String getSourceVersionId() {
		return this.sourceVersionId;
	}

	@JsonSetter("sourceVersionId")
	public void setSourceVersionId(String sourceVersionId) {
		this.sourceVersionId = sourceVersionId;
	}

	@JsonGetter("sourceId")
	public String getSourceId() {
		return this.sourceId;
	}

	@JsonSetter("sourceId")
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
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
