/*
 * Holds one entry of a type-definition reply as Jackson reads or writes it: a nested
 * GeneralTypeDefinition plus the identifying and audit strings of the Dataset it belongs to. Each
 * property is a private field reached only through a getter and setter pair. The @JsonGetter and
 * @JsonSetter names fix the JSON key, so renaming a Java method leaves the wire format unchanged,
 * while changing an annotation string breaks the mapping. Unknown keys in incoming JSON are
 * skipped instead of failing, and any field left null is dropped from outgoing JSON. No field has
 * a default, so a fresh instance serializes to an empty object.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * DSS GeneralTypeDefinition and Dataset COMMON properties
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeneralTypeDefinitionResponse {
	
    // The general type definition
    @JsonGetter("generalTypeDef")
    public GeneralTypeDefinition getGeneralTypeDef() {
        // Returns the stored object itself, so changes made through this reference show up in the
        // next serialization.
        return this.generalTypeDef;
    }

    @JsonSetter("generalTypeDef")
    public void setGeneralTypeDef(GeneralTypeDefinition generalTypeDef) {
        this.generalTypeDef = generalTypeDef;
    }

    /**
     * Null unless a setter or the JSON reader fills it; while it is null the key is omitted on
     * output.
     */
    private GeneralTypeDefinition generalTypeDef;
    // The Dataset objectGUID
    @JsonGetter("objectGUID")
    public String getObjectGUID() {
        return this.objectGUID;
    }

    @JsonSetter("objectGUID")
    public void setObjectGUID(String objectGUID) {
        this.objectGUID = objectGUID;
    }

    private String objectGUID;
    // The Dataset versionGUID
    @JsonGetter("versionGUID")
    public String getVersionGUID() {
        return this.versionGUID;
    }

    @JsonSetter("versionGUID")
    public void setVersionGUID(String versionGUID) {
        this.versionGUID = versionGUID;
    }

    private String versionGUID;

    // The creation date of the Dataset
    @JsonGetter("creationDate")
    public String getCreationDate() {
        // Dates are kept as the raw strings received; nothing here parses or checks their format.
        return this.creationDate;
    }

    @JsonSetter("creationDate")
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    private String creationDate;

    // The last modification date of the Dataset
    @JsonGetter("lastModifiedDate")
    public String getLastModifiedDate() {
        return this.lastModifiedDate;
    }

    @JsonSetter("lastModifiedDate")
    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    private String lastModifiedDate;

    // The user that created the Dataset
    @JsonGetter("createdBy")
    public String getCreatedBy() {
        return this.createdBy;
    }

    @JsonSetter("createdBy")
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    private String createdBy;

    // The last user that modified the Dataset
    @JsonGetter("lastModifiedBy")
    public String getLastModifiedBy() {
        return this.lastModifiedBy;
    }

    @JsonSetter("lastModifiedBy")
    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    private String lastModifiedBy;

    // The user that currently owns the Dataset
    @JsonGetter("ownerId")
    public String getOwnerId() {
        return this.ownerId;
    }

    @JsonSetter("ownerId")
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    private String ownerId;

    // The version/label of the Dataset
    @JsonGetter("baselineLabel")
    public String getBaselineLabel() {
        return this.baselineLabel;
    }

    @JsonSetter("baselineLabel")
    public void setBaselineLabel(String baselineLabel) {
        this.baselineLabel = baselineLabel;
    }

    private String baselineLabel;
}
