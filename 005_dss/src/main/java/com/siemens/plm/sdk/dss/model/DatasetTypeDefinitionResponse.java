/*
 * Wraps a DatasetTypeDefinition together with the metadata returned with it: GUIDs, creation and
 * modification dates and users as strings, an owner id and a baseline label. Jackson fills it
 * through the named setters, skipping keys it does not know, and writes back only the fields that
 * are not null. No field depends on another, so callers may read them in any order.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DatasetTypeDefinitionResponse {

    /**
     * A nested object that Jackson builds using DatasetTypeDefinition's own mapping. It stays null
     * when the response has no datasetTypeDef key, so callers must check it before use.
     */
    private DatasetTypeDefinition datasetTypeDef;

    @JsonGetter("datasetTypeDef")
    public DatasetTypeDefinition getDatasetTypeDef() {
        return datasetTypeDef;
    }

    @JsonSetter("datasetTypeDef")
    public void setDatasetTypeDef(DatasetTypeDefinition datasetTypeDef) {
        this.datasetTypeDef = datasetTypeDef;
    }

    private String objectGUID;

    @JsonGetter("objectGUID")
    public String getObjectGUID() {
        return objectGUID;
    }

    @JsonSetter("objectGUID")
    public void setObjectGUID(String objectGUID) {
        this.objectGUID = objectGUID;
    }

    private String versionGUID;

    @JsonGetter("versionGUID")
    public String getVersionGUID() {
        return versionGUID;
    }

    @JsonSetter("versionGUID")
    public void setVersionGUID(String versionGUID) {
        this.versionGUID = versionGUID;
    }

    /**
     * Dates arrive as plain strings and are neither parsed nor checked here.
     */
    private String creationDate;

    @JsonGetter("creationDate")
    public String getCreationDate() {
        return creationDate;
    }

    @JsonSetter("creationDate")
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    private String lastModifiedDate;

    @JsonGetter("lastModifiedDate")
    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    @JsonSetter("lastModifiedDate")
    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    private String createdBy;

    @JsonGetter("createdBy")
    public String getCreatedBy() {
        return createdBy;
    }

    @JsonSetter("createdBy")
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    private String lastModifiedBy;

    @JsonGetter("lastModifiedBy")
    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    @JsonSetter("lastModifiedBy")
    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    private String ownerId;

    @JsonGetter("ownerId")
    public String getOwnerId() {
        return ownerId;
    }

    @JsonSetter("ownerId")
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Stored as given. It is null when absent and then left out of any JSON written from this
     * object.
     */
    private String baselineLabel;

    @JsonGetter("baselineLabel")
    public String getBaselineLabel() {
        return baselineLabel;
    }

    @JsonSetter("baselineLabel")
    public void setBaselineLabel(String baselineLabel) {
        this.baselineLabel = baselineLabel;
    }

}//end of class
