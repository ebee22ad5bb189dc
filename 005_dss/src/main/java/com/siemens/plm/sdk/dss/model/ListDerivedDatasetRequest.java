package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 *  Request for the derived datasets of one primary Dataset.
 *
 */
public class ListDerivedDatasetRequest {

    /**
     * The dataset type name of derivedDatasets to load
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private String derivedDatasetTypeName;
    /**
     * The versionId of the primary Dataset 
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private String primaryDatasetVersionId;
    /**
     * Number of items that will be loaded
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private int pageSize;
    /**
     * Index of items to be loaded
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private int pageIndex;

    /**
     *
     * @return The dataset type name of derived datasets to load
     */
    public String getDerivedDatasetTypeName() {
        return derivedDatasetTypeName;
    }

    /**
     * The dataset type name of derived datasets to load
     * @param derivedDatasetTypeName
     */
    public void setDerivedDatasetTypeName(String derivedDatasetTypeName) {
        this.derivedDatasetTypeName = derivedDatasetTypeName;
    }

    /**
     *
     * @return The versionId of the primary Dataset 
     */
    public String getPrimaryDatasetVersionId() {
        return primaryDatasetVersionId;
    }

    /**
     * The versionId of the primary Dataset 
     * @param primaryDatasetVersionId
     */
    public void setPrimaryDatasetVersionId(String primaryDatasetVersionId) {
        this.primaryDatasetVersionId = primaryDatasetVersionId;
    }

    /**
     *
     * @return Number of items that will be loaded
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Number of Datasets that will be loaded
     *
     * @param pageSize
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     *
     * @return Index of items to load
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Index of items to load
     * @param pageIndex
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
