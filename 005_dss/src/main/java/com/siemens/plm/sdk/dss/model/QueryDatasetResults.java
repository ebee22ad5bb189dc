package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Model class for the dataset query results/response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QueryDatasetResults {
    
    private List<Dataset> contents;
    
    private PagingInfo pagingInfo;

    /**
     * @return the contents
     */
    @JsonGetter("contents")
    public List<Dataset> getContents() {
        return contents;
    }

    /**
     * @param contents the contents to set
     */
    @JsonSetter("contents")
    public void setContents(List<Dataset> contents) {
        this.contents = contents;
    }

    /**
     * @return the pagingInfo
     */
    @JsonGetter("pagingInfo")
    public PagingInfo getPagingInfo() {
        return pagingInfo;
    }

    /**
     * @param pagingInfo the pagingInfo to set
     */
    @JsonSetter("pagingInfo")
    public void setPagingInfo(PagingInfo pagingInfo) {
        this.pagingInfo = pagingInfo;
    }
    
    

}
