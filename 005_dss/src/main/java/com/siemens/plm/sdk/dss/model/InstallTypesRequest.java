/*
 * Wraps the list of InstallTypeRequest entries under the datasetTypes key; a null list yields an
 * empty JSON object, and unknown keys are ignored when the class is read back.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 *  the request to installTypes
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InstallTypesRequest {
	
    // The types to install
    @JsonGetter("datasetTypes")
    public List<InstallTypeRequest> getDatasetTypes() {
        return this.datasetTypes;
    }

    @JsonSetter("datasetTypes")
    public void setDatasetTypes(List<InstallTypeRequest> datasetTypes) {
        this.datasetTypes = datasetTypes;
    }

    private List<InstallTypeRequest> datasetTypes;

}
