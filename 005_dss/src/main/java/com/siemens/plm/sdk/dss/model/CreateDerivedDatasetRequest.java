/*
 * Extends the dataset creation request with the version id of a primary dataset.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Input object for creating a derived dataset.
 */
public class CreateDerivedDatasetRequest extends CreateDatasetRequest {

	/**
	 * Left out of the JSON when null. The request then carries only what the parent class writes.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String primaryDatasetVersionId;

	public String getPrimaryDatasetVersionId() {
		return primaryDatasetVersionId;
	}

	public void setPrimaryDatasetVersionId(String primaryDatasetVersionId) {
		this.primaryDatasetVersionId = primaryDatasetVersionId;
	}
}
