package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Request for locks
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QueryLocksRequest {
	
	private String changespaceId;
	
	private List<String> lockOwners;
	
	private List<String> ids;
	
	private List<String> typeNames;
	
	private PagingInfo pagingInfo;

    /**
     * @return the changespaceId
     */ 
    @JsonGetter("changespaceId")
    public String getChangespaceId() {
        return changespaceId;
    }
    
    /** 
     * @param changespaceId the changespaceId to set
     */
    @JsonSetter("changespaceId")
    public void setChangespaceId(String changespaceId) {
        this.changespaceId = changespaceId;
    }
    
    /**
     * @return the lockOwners
     */
    @JsonGetter("lockOwners")
    public List<String> getLockOwners() {
        return lockOwners;
    }
    
    /**
     * @param lockOwners the lockOwners to set
     */
    @JsonSetter("lockOwners")
    public void setLockOwners(List<String> lockOwners) {
        this.lockOwners = lockOwners;
    }
    
    /**
     * @return the ids
     */
    @JsonGetter("ids")
    public List<String> getIds() {
        return ids;
    }
    
    /**
     * @param ids the ids to set
     */
    @JsonSetter("ids")
    public void setIds(List<String> ids) {
        this.ids = ids;
    }
    
    /**
     * @return the typeNames
     */
    @JsonGetter("typeNames")
    public List<String> getTypeNames() {
        return typeNames;
    }
    
    /**
     * @param typeNames the typeNames to set
     */
    @JsonSetter("typeNames")
    public void setTypeNames(List<String> typeNames) {
        this.typeNames = typeNames;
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
