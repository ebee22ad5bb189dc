/*
 * Carries paging and sort settings for a query as a JSON object through Jackson; unless changed it
 * asks for index 0 with 100 entries per page, sorted by lastModifiedDate in descending order. The
 * int fields cannot be null, so they are always written, while the sort strings are left out only
 * when set to null.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * Model class to represent paging in queries
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PagingInfo {
    
    /**
     * Incoming JSON that lacks a property keeps these start values, so a body without pageSize
     * still yields 100.
     */
    private int pageSize = 100;
    
    private int pageIndex;
    
    private String sortProperty = "lastModifiedDate";
    
    private String sortOrder = "descending";

    @JsonGetter("pageSize")
    public int getPageSize() {
        return pageSize;
    }

    @JsonSetter("pageSize")
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @JsonGetter("pageIndex")
    public int getPageIndex() {
        return pageIndex;
    }

    @JsonSetter("pageIndex")
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @JsonGetter("sortProperty")
    public String getSortProperty() {
        return sortProperty;
    }

    @JsonSetter("sortProperty")
    public void setSortProperty(String sortProperty) {
        this.sortProperty = sortProperty;
    }

    @JsonGetter("sortOrder")
    public String getSortOrder() {
        return sortOrder;
    }

    @JsonSetter("sortOrder")
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
    
    
}
