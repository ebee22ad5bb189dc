package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 *  Response to the listDerivedDatasets service.
 *
 */
public class ListDerivedDatasetsResult {

    /**
     * The list of derived Datasets
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private List<Dataset> contents;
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
     * Index of items that will be loaded
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private int pageIndex;

    /**
     *
     * @return The derived Datasets list
     */
    public List<Dataset> getContents() {
        return contents;
    }

    /**
     * The derived Datasets list
     * @param contents
     */
    public void setContents(List<Dataset> contents) {
        this.contents = contents;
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
     * @return Number of Datasets that will be loaded
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Number of Datasets that will be loaded
     * @param pageSize
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     *
     * @return Index of items to be loaded
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Index of items to be loaded
     * @param pageIndex
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
