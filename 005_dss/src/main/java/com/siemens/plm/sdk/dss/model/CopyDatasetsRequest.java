/*
 * Request body for copying datasets from a source change space and vault into a target change
 * space. Jackson maps each field to the JSON key of the same name.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Any of the four fields may stay null and is then left out of the JSON, so only the keys that
 * were set are sent. Unknown keys are skipped when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CopyDatasetsRequest {
	private String sourceChangeSpaceId;
	private String targetChangeSpaceId;
	private String sourceVaultId;
	/**
	 * Each entry describes one dataset to copy. An empty list is still serialized as [], whereas
	 * null omits the key.
	 */
	private List<CopyDatasetInput> sourceDatasets;

	@JsonGetter("sourceChangeSpaceId")
	public String getSourceChangeSpaceId() {
		return this.sourceChangeSpaceId;
	}

	@JsonSetter("sourceChangeSpaceId")
	public void setSourceChangeSpaceId(String sourceChangeSpaceId) {
		this.sourceChangeSpaceId = sourceChangeSpaceId;
	}

	@JsonGetter("targetChangeSpaceId")
	public String getTargetChangeSpaceId() {
		return this.targetChangeSpaceId;
	}

	@JsonSetter("targetChangeSpaceId")
	public void setTargetChangeSpaceId(String targetChangeSpaceId) {
		this.targetChangeSpaceId = targetChangeSpaceId;
	}

	@JsonGetter("sourceVaultId")
	public String getSourceVaultId() {
		return this.sourceVaultId;
	}

	@JsonSetter("sourceVaultId")
	public void setSourceVaultId(String sourceVaultId) {
		this.sourceVaultId = sourceVaultId;
	}

	@JsonGetter("sourceDatasets")
	public List<CopyDatasetInput> getSourceDatasets() {
		return this.sourceDatasets;
	}

	@JsonSetter("sourceDatasets")
	public void setSourceDatasets(List<CopyDatasetInput> sourceDatasets) {
		this.sourceDatasets = sourceDatasets;
	}
}
