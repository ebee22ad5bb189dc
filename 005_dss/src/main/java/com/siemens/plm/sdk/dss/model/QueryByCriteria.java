package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Query by criteria request body, models
 * - type name and criteria payload
 * - section to navigate and narrow results (ie paging)
 * - config spec and change space to control working context
 * - selection of output properties
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QueryByCriteria {
    
    private String changeSpaceId;
    
    private ConfigSpec configSpec;
    
    private PagingInfo pagingInfo;
    
    private String typeName;
    
    private Object searchCriteria;
    
    private List<String> outputProperties;
    
    private Boolean includeAllSystemProperties;

    /**
     * @return the changeSpaceId
     */
    @JsonGetter("changeSpaceId")
    public String getChangeSpaceId() {
        return changeSpaceId;
    }

    /**
     * @param changeSpaceId the changeSpaceId to set
     */
    @JsonSetter("changeSpaceId")
    public void setChangeSpaceId(String changeSpaceId) {
        this.changeSpaceId = changeSpaceId;
    }

    /**
     * @return the configSpec
     */
    @JsonGetter("configSpec")
    public ConfigSpec getConfigSpec() {
        return configSpec;
    }

    /**
     * @param configSpec the configSpec to set
     */
    @JsonSetter("configSpec")
    public void setConfigSpec(ConfigSpec configSpec) {
        this.configSpec = configSpec;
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

    /**
     * @return the typeName
     */
    @JsonGetter("typeName")
    public String getTypeName() {
        return typeName;
    }

    /**
     * @param typeName the typeName to set
     */
    @JsonSetter("typeName")
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * @return the searchCriteria
     */
    @JsonGetter("searchCriteria")
    public Object getSearchCriteria() {
        return searchCriteria;
    }

    /**
     * @param searchCriteria the searchCriteria to set
     */
    @JsonSetter("searchCriteria")
    public void setSearchCriteria(Object searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    /**
     * @return the outputProperties
     */
    @JsonGetter("outputProperties")
    public List<String> getOutputProperties() {
        return outputProperties;
    }

    /**
     * @param outputProperties the outputProperties to set
     */
    @JsonSetter("outputProperties")
    public void setOutputProperties(List<String> outputProperties) {
        this.outputProperties = outputProperties;
    }

    /**
     * @return the includeAllSystemProperties
     */
    @JsonGetter("includeAllSystemProperties")
    public Boolean getIncludeAllSystemProperties() {
        return includeAllSystemProperties;
    }

    /**
     * @param includeAllSystemProperties the includeAllSystemProperties to set
     */
    @JsonSetter("includeAllSystemProperties")
    public void setIncludeAllSystemProperties(Boolean includeAllSystemProperties) {
        this.includeAllSystemProperties = includeAllSystemProperties;
    }
    
     
}
