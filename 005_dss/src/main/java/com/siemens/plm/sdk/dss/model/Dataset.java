/*
 * Holds one dataset record as a Jackson-bound bean. Each private field is read and written only
 * through a getter and setter pair whose @JsonGetter/@JsonSetter name equals the field name, so
 * renaming a Java method leaves the JSON key unchanged. Identity values (id, objectGUID,
 * versionId, versionGUID, urn), audit values (dates and users, plus their URN forms), file facts
 * (filename, length, md5, contentType) and type facts (typeName, fields, basedOn) sit side by
 * side. No logic links them, no state is shared and no call order is required.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * On read, JSON keys with no matching setter are skipped instead of failing the parse. On write,
 * fields that are null are left out, so a newly built Dataset serializes only the object-typed
 * fields that were set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Dataset {

    private String id;

    @JsonGetter("id")
    public String getId() {
        return id;
    }

    @JsonSetter("id")
    public void setId(String id) {
        this.id = id;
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

    private String versionId;

    @JsonGetter("versionId")
    public String getVersionId() {
        return versionId;
    }

    @JsonSetter("versionId")
    public void setVersionId(String versionId) {
        this.versionId = versionId;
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

    private String urn;

    @JsonGetter("urn")
    public String getUrn() {
        return urn;
    }

    @JsonSetter("urn")
    public void setUrn(String urn) {
        this.urn = urn;
    }

    /**
     * Dates are stored as raw strings exactly as received, with no parsing or format check, so any
     * text in the JSON is accepted.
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

    private String name;

    @JsonGetter("name")
    public String getName() {
        return name;
    }

    @JsonSetter("name")
    public void setName(String name) {
        this.name = name;
    }

    private String filename;

    @JsonGetter("filename")
    public String getFilename() {
        return filename;
    }

    @JsonSetter("filename")
    public void setFilename(String filename) {
        this.filename = filename;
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
     * The setter stores the caller's list and the getter returns that same reference, so later
     * changes to the list show through this object. Null omits the key on write, while an empty
     * list is written as [].
     */
    private List<Property> properties;

    @JsonGetter("properties")
    public List<Property> getProperties() {
        return properties;
    }

    @JsonSetter("properties")
    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    /**
     * A Boolean wrapper rather than boolean gives three states: null (never set, omitted on
     * write), true and false.
     */
    private Boolean derived;

    @JsonGetter("derived")
    public Boolean getDerived() {
        return derived;
    }

    @JsonSetter("derived")
    public void setDerived(Boolean derived) {
        this.derived = derived;
    }

    private Boolean frozen;

    @JsonGetter("frozen")
    public Boolean getFrozen() {
        return frozen;
    }

    @JsonSetter("frozen")
    public void setFrozen(Boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * A primitive int starting at -1 means a value of -1 shows that setLength never ran or was
     * given -1, which keeps it apart from a real 0. NON_NULL cannot drop a primitive, so length is
     * always written; a new Dataset with only id set serializes with "length":-1 beside "id".
     */
    private int length=-1;

    @JsonGetter("length")
    public int getLength() {
        return length;
    }

    @JsonSetter("length")
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Stored as the string given, with no hashing or comparison against file content done here.
     */
    private String md5;

    @JsonGetter("md5")
    public String getMd5() {
        return md5;
    }

    @JsonSetter("md5")
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    private String contentType;

    @JsonGetter("contentType")
    public String getContentType() {
        return contentType;
    }

    @JsonSetter("contentType")
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    private String typeName;

    @JsonGetter("typeName")
    public String getTypeName() {
        return typeName;
    }

    @JsonSetter("typeName")
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Same list handling as properties: kept by reference, and null rather than empty when the key
     * is absent.
     */
    private List<Field> fields;

    @JsonGetter("fields")
    public List<Field> getFields() {
        return fields;
    }

    @JsonSetter("fields")
    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    private String basedOn;

    @JsonGetter("basedOn")
    public String getBasedOn() {
        return basedOn;
    }

    @JsonSetter("basedOn")
    public void setBasedOn(String basedOn) {
        this.basedOn = basedOn;
    }

    /**
     * The URN forms of the user and owner values are separate fields. Setting createdBy does not
     * fill createdByUrn, and the reverse does not happen either.
     */
    private String lastModifiedByUrn;

    @JsonGetter("lastModifiedByUrn")
    public String getLastModifiedByUrn() {
        return lastModifiedByUrn;
    }

    @JsonSetter("lastModifiedByUrn")
    public void setLastModifiedByUrn(String lastModifiedByUrn) {
        this.lastModifiedByUrn = lastModifiedByUrn;
    }

    private String createdByUrn;

    @JsonGetter("createdByUrn")
    public String getCreatedByUrn() {
        return createdByUrn;
    }

    @JsonSetter("createdByUrn")
    public void setCreatedByUrn(String createdByUrn) {
        this.createdByUrn = createdByUrn;
    }

    private String ownerUrn;

    @JsonGetter("ownerUrn")
    public String getOwnerUrn() {
        return ownerUrn;
    }

    @JsonSetter("ownerUrn")
    public void setOwnerUrn(String ownerUrn) {
        this.ownerUrn = ownerUrn;
    }

}
