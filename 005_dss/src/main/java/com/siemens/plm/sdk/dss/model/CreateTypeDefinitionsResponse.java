/*
 * Response to a type definitions request, with one list of StatusResponse entries per kind of
 * definition, under the same keys the request uses.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateTypeDefinitionsResponse {
	/**
	 * Null when the key is missing from the response, and then left out again if the object is
	 * serialized.
	 */
	private List<StatusResponse> datasetTypeDefs;
	private List<StatusResponse> generalTypeDefs;

	@JsonGetter("datasetTypeDefs")
	public List<StatusResponse> getDatasetTypeDefs() {
		return this.datasetTypeDefs;
	}

	@JsonSetter("datasetTypeDefs")
	public void setDatasetTypeDefs(List<StatusResponse> datasetTypeDefs) {
		this.datasetTypeDefs = datasetTypeDefs;
	}

	@JsonGetter("generalTypeDefs")
	public List<StatusResponse> getGeneralTypeDefs() {
		return this.generalTypeDefs;
	}

	@JsonSetter("generalTypeDefs")
	public void setGeneralTypeDefs(List<StatusResponse> generalTypeDefs) {
		this.generalTypeDefs = generalTypeDefs;
	}
}
