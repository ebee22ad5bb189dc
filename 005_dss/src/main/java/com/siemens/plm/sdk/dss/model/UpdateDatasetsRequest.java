/*
 * Wraps a list of UpdateDatasetMetaInput entries as the updateDataset property.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/***
 * class to construct request for update dataset metadata service
 */
public class UpdateDatasetsRequest {
    /**
     * Null exclusion is set on this field only. With no class-level ignoreUnknown, unknown keys on
     * input follow the mapper's own setting.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<UpdateDatasetMetaInput> updateDataset;

    public List<UpdateDatasetMetaInput> getUpdateDataset() {
        return updateDataset;
    }

    public void setUpdateDataset(List<UpdateDatasetMetaInput> updateDataset) {
        this.updateDataset = updateDataset;
    }
}
