/*
 * Describes a vault as carried in JSON: its name, vaultId, resourceType, tag map and creation
 * date. Each is bound through annotated accessors placed next to its field. Values are stored as
 * given, with no checks.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Map;

/**
 * Extra keys in a vault payload are dropped without error, and null fields are not written back
 * out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Vault {

    private String name;

    /**
     * @return name
     */
    @JsonGetter("name")
    public String getName() {
        return name;
    }

    @JsonSetter("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stays null unless the JSON supplies it or the setter is called.
     */
    private String vaultId;

    /**
     * @return vaultId
     */
    @JsonGetter("vaultId")
    public String getVaultId() {
        return vaultId;
    }

    @JsonSetter("vaultId")
    public void setVaultId(String vaultId) {
        this.vaultId = vaultId;
    }

    private String resourceType;

    /**
     * @return resourceType
     */
    @JsonGetter("resourceType")
    public String getResourceType() {
        return resourceType;
    }

    @JsonSetter("resourceType")
    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Stored by reference, so mutating the returned map changes this vault's tags.
     */
    private Map<String, String> tags;

    /**
     * @return tags
     */
    @JsonGetter("tags")
    public Map<String, String> getTags() {
        return tags;
    }

    @JsonSetter("tags")
    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    /**
     * Stored as a plain string, so no date format is parsed or enforced.
     */
    private String creationDate;

    /**
     * @return creationDate
     */
    @JsonGetter("creationDate")
    public String getCreationDate() {
        return creationDate;
    }

    @JsonSetter("creationDate")
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

}
