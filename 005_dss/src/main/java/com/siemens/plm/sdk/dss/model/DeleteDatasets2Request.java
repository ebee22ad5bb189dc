/*
 * Request body listing the datasets to delete, each as a DeleteDatasetInput, together with a
 * change space id. With NON_NULL, leaving changeSpaceId unset drops the key from the JSON rather
 * than sending null.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeleteDatasets2Request {

    /**
     * The list is kept by reference. An empty list is still written as [], while null omits the
     * key.
     */
    private List<DeleteDatasetInput> datasets;

    @JsonGetter("datasets")
    public List<DeleteDatasetInput> getDatasets() {
        return datasets;
    }

    @JsonSetter("datasets")
    public void setDatasets(List<DeleteDatasetInput> datasets) {
        this.datasets = datasets;
    }

    private String changeSpaceId;

    @JsonGetter("changeSpaceId")
    public String getChangeSpaceId() {
        return changeSpaceId;
    }

    @JsonSetter("changeSpaceId")
    public void setChangeSpaceId(String changeSpaceId) {
        this.changeSpaceId = changeSpaceId;
    }

}//end of class
