/*
 * Carries the dataset ids to purge under the JSON property datasetIds; the setter stores the list
 * reference it is given, and a null list is left out of written JSON.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Input payload for purge datasets end points
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PurgeDatasetsInput {
    
    private List<String> datasetIds;

    @JsonGetter("datasetIds")
    public List<String> getDatasetIds() {
        return datasetIds;
    }

    @JsonSetter("datasetIds")
    public void setDatasetIds(List<String> datasetIds) {
        this.datasetIds = datasetIds;
    }

}
