package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 *  Array of datasets to list.
 *
 */
public class ListDerivedDatasetsRequest {

    /**
     * Identifier of the change space
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private String changeSpaceId;
    /**
     * A list of requested derived Datasets
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private List<ListDerivedDatasetRequest> datasets;

    /**
     * @return Identifier of the change space. Optional.
     */
    public String getChangeSpaceId() {
        return changeSpaceId;
    }

    /**
     * Optional identifier of the change space
     * @param changeSpaceId
     */
    public void setChangeSpaceId(String changeSpaceId) {
        this.changeSpaceId = changeSpaceId;
    }

    /**
     *
     * @return A list of requests of derived Datasets
     */
    public List<ListDerivedDatasetRequest> getDatasets() {
        return datasets;
    }

    /**
     * A list of request of derived Datasets
     * @param datasets
     */
    public void setDatasets(List<ListDerivedDatasetRequest> datasets) {
        this.datasets = datasets;
    }

}
