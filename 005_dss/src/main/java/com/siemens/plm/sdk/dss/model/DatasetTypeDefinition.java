/*
 * Holds a type's name, description and nested DatasetTypeData for JSON exchange;
 * CreateDatasetTypeDefinition extends it without adding fields. Null fields are omitted when
 * written and unknown ones ignored when read.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A dataset type definition.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DatasetTypeDefinition {

	private String name;
	private String description;
	/**
	 * Nested object bound under the datasetTypeData key; it is left out entirely while null.
	 */
	private DatasetTypeData datasetTypeData;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DatasetTypeData getDatasetTypeData() {
		return datasetTypeData;
	}

	public void setDatasetTypeData(DatasetTypeData datasetTypeData) {
		this.datasetTypeData = datasetTypeData;
	}
}
