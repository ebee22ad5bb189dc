/*
 * Batch request body that wraps several deferred-upload dataset inputs with one primary dataset
 * version id for the whole batch.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Null fields are omitted when serialized, and unknown keys are skipped when read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateDatasetsDeferredUploadRequest {
	private List<CreateDatasetDeferredUploadInput> datasets;
	/**
	 * Each entry in datasets can also carry its own primaryDatasetVersionId, so the same key may
	 * appear both at batch level and per entry.
	 */
	private String primaryDatasetVersionId;

	@JsonGetter("datasets")
	public List<CreateDatasetDeferredUploadInput> getDatasets() {
		return this.datasets;
	}

	@JsonSetter("datasets")
	public void setDatasets(List<CreateDatasetDeferredUploadInput> datasets) {
		this.datasets = datasets;
	}

	@JsonGetter("primaryDatasetVersionId")
	public String getPrimaryDatasetVersionId() {
		return this.primaryDatasetVersionId;
	}

	@JsonSetter("primaryDatasetVersionId")
	public void setPrimaryDatasetVersionId(String primaryDatasetVersionId) {
		this.primaryDatasetVersionId = primaryDatasetVersionId;
	}
}
