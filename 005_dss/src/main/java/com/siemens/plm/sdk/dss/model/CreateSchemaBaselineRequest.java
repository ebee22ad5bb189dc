/*
 * Carries a baseline label and a list of type names as one JSON body; Jackson skips unknown
 * properties when reading and leaves out either field while it is null.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.List;

/**
 * Labels the current definitions of some types as a baseline.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateSchemaBaselineRequest {

	private String baselineLabel;
	/**
	 * The setter stores the caller's list itself rather than a copy, so later changes to that list
	 * show through here.
	 */
	private List<String> typeNames;

	public String getBaselineLabel() {
		return baselineLabel;
	}

	public void setBaselineLabel(String baselineLabel) {
		this.baselineLabel = baselineLabel;
	}

	public List<String> getTypeNames() {
		return typeNames;
	}

	public void setTypeNames(List<String> typeNames) {
		this.typeNames = typeNames;
	}
}
