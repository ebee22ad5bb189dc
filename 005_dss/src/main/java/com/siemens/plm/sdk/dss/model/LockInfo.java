/*
 * Carries one lock record as a JSON object through Jackson: each of the five string fields is read
 * and written under the JSON property of the same name by its annotated getter and setter.
 * Properties in incoming JSON that have no matching field are skipped, and any field still null is
 * left out of written JSON.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * Lock related data
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LockInfo {
    
    private String id;
    
    private String changespaceId;
    
    private String lockOwner;
    
    private String lockOwnerUrn;

    /**
     * Kept as plain text exactly as received or set; nothing here parses the date or checks its
     * format.
     */
    private String endDate;

    @JsonGetter("id")
    public String getId() {
        return id;
    }
    
    @JsonSetter("id")
    public void setId(String id) {
        this.id = id;
    }
    
    @JsonGetter("changespaceId")
    public String getChangespaceId() {
        return changespaceId;
    }
    
    @JsonSetter("changespaceId")
    public void setChangespaceId(String changespaceId) {
        this.changespaceId = changespaceId;
    }
    
    @JsonGetter("lockOwner")
    public String getLockOwner() {
        return lockOwner;
    }
    
    @JsonSetter("lockOwner")
    public void setLockOwner(String lockOwner) {
        this.lockOwner = lockOwner;
    }
    
    @JsonGetter("lockOwnerUrn")
    public String getLockOwnerUrn() {
        return lockOwnerUrn;
    }
    
    @JsonSetter("lockOwnerUrn")
    public void setLockOwnerUrn(String lockOwnerUrn) {
        this.lockOwnerUrn = lockOwnerUrn;
    }

    @JsonGetter("endDate")
    public String getEndDate() {
        return endDate;
    }

    @JsonSetter("endDate")
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
