package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * Response payload with LOV definition.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LovDefinitionResponse {
    
    private LovDefinition lovSchemaDef;
    
	private String objectGUID;
	
	private String versionGUID;
	
	private String creationDate;
	
	private String lastModifiedDate;
	
	private String createdBy;
	
	private String lastModifiedBy;
	
	private String ownerId;
	
	private String baselineLabel;
	
    /**
     * @return the lovSchemaDef
     */
    @JsonGetter("lovSchemaDef")
    public LovDefinition getLovSchemaDef() {
        return lovSchemaDef;
    }
    
    /**
     * @param lovSchemaDef the lovSchemaDef to set
     */
    @JsonSetter("lovSchemaDef")
    public void setLovSchemaDef(LovDefinition lovSchemaDef) {
        this.lovSchemaDef = lovSchemaDef;
    }
    
    /**
     * @return the objectGUID
     */
    @JsonGetter("objectGUID")
    public String getObjectGUID() {
    	return objectGUID;
    }
    
    /**
     * @param objectGUID the objectGUID to set
     */
    @JsonSetter("objectGUID")
    public void setObjectGUID(String objectGUID) {
    	this.objectGUID = objectGUID;
    }
    
    /**
     * @return the versionGUID
     */
    @JsonGetter("versionGUID")
    public String getVersionGUID() {
    	return versionGUID;
    }
    
    /**
     * @param versionGUID the versionGUID to set
     */
    @JsonSetter("versionGUID")
    public void setVersionGUID(String versionGUID) {
    	this.versionGUID = versionGUID;
    }
    
    /**
     * @return the creationDate
     */
    @JsonGetter("creationDate")
    public String getCreationDate() {
    	return creationDate;
    }
    
    /**
     * @param creationDate the creationDate to set
     */
    @JsonSetter("creationDate")
    public void setCreationDate(String creationDate) {
    	this.creationDate = creationDate;
    }
    
    /**
     * @return the lastModifiedDate
     */
    @JsonGetter("lastModifiedDate")
    public String getLastModifiedDate() {
    	return lastModifiedDate;
    }
    
    /**
     * @param lastModifiedDate the lastModifiedDate to set
     */
    @JsonSetter("lastModifiedDate")
    public void setLastModifiedDate(String lastModifiedDate) {
    	this.lastModifiedDate = lastModifiedDate;
    }
    
    /**
     * @return the createdBy
     */
    @JsonGetter("createdBy")
    public String getCreatedBy() {
    	return createdBy;
    }
    
    /**
     * @param createdBy the createdBy to set
     */
    @JsonSetter("createdBy")
    public void setCreatedBy(String createdBy) {
    	this.createdBy = createdBy;
    }
    
    /**
     * @return the lastModifiedBy
     */
    @JsonGetter("lastModifiedBy")
    public String getLastModifiedBy() {
    	return lastModifiedBy;
    }
    
    /**
     * @param lastModifiedBy the lastModifiedBy to set
     */
    @JsonSetter("lastModifiedBy")
    public void setLastModifiedBy(String lastModifiedBy) {
    	this.lastModifiedBy = lastModifiedBy;
    }
    
    /**
     * @return the ownerId
     */
    @JsonGetter("ownerId")
    public String getOwnerId() {
    	return ownerId;
    }
    
    /**
     * @param ownerId the ownerId to set
     */
    @JsonSetter("ownerId")
    public void setOwnerId(String ownerId) {
    	this.ownerId = ownerId;
    }
    
    /**
     * @return the baselineLabel
     */
    @JsonGetter("baselineLabel")
    public String getBaselineLabel() {
    	return baselineLabel;
    }
    
    /**
     * @param baselineLabel the baselineLabel to set
     */
    @JsonSetter("baselineLabel")
    public void setBaselineLabel(String baselineLabel) {
    	this.baselineLabel = baselineLabel;
    }
}
