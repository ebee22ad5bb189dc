/*
 * Request for listing vaults with a list option, string tag filters and paging. Because nulls are
 * dropped, option and tagFilters can be left out, but pageSize and pageIndex are primitive ints
 * and are always written.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ListVaultsRequest {

    // specify the type of list to retrieve, 'owned' by default.
    @JsonGetter("option")
    public String getOption() {
        return this.option;
    }

    @JsonSetter("option")
    public void setOption(String option) {
        this.option = option;
    }

    /**
     * Starts as "owned" on every new instance; setting null removes the key instead of restoring
     * the default.
     */
    private String option = "owned";

    // tag filters sent with the request.
    @JsonGetter("tagFilters")
    public Map<String, String> getTagFilters() {
        return this.tagFilters;
    }

    @JsonSetter("tagFilters")
    public void setTagFilters(Map<String, String> tagFilters) {
        this.tagFilters = tagFilters;
    }

    private Map<String, String> tagFilters;

    // the pagination criteria: page size
    @JsonGetter("pageSize")
    public int getPageSize() {
        return this.pageSize;
    }

    @JsonSetter("pageSize")
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * New requests ask for 100 entries per page; the setter accepts zero or negative values
     * without complaint.
     */
    private int pageSize = 100;

    // the pagination criteria: page index

    @JsonGetter("pageIndex")
    public int getPageIndex() {
        return this.pageIndex;
    }

    @JsonSetter("pageIndex")
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Defaults to 0 as an int field and, being primitive, is sent even when never set.
     */
    private int pageIndex;

}
