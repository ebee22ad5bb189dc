/*
 * Request body that submits dataset type definitions and general type definitions together. Each
 * kind is sent as its own JSON list under the matching key.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Either list may be null and is then omitted, so a request can define only one kind of type.
 * Unknown keys are skipped on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateTypeDefinitionsRequest {
	private List<CreateDatasetTypeDefinition> datasetTypeDefs;
	private List<CreateGeneralTypeDefinition> generalTypeDefs;

	@JsonGetter("datasetTypeDefs")
	public List<CreateDatasetTypeDefinition> getDatasetTypeDefs() {
		return this.datasetTypeDefs;
	}

	@JsonSetter("datasetTypeDefs")
	public void setDatasetTypeDefs(List<CreateDatasetTypeDefinition> datasetTypeDefs) {
		this.datasetTypeDefs = datasetTypeDefs;
	}

	@JsonGetter("generalTypeDefs")
	public List<CreateGeneralTypeDefinition> getGeneralTypeDefs() {
		return this.generalTypeDefs;
	}

	@JsonSetter("generalTypeDefs")
	public void setGeneralTypeDefs(List<CreateGeneralTypeDefinition> generalTypeDefs) {
		this.generalTypeDefs = generalTypeDefs;
	}
}
