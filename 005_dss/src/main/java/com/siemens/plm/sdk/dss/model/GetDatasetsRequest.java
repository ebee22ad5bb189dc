/*
 * Builds the JSON body for fetching Datasets: which ones, by id or by version id, which properties
 * to return, and under which change space and configuration. Every property is optional on the
 * wire because nulls are omitted. The exception is typeName, which starts as "Dataset" and so is
 * written unless a caller sets it to null. Incoming unknown keys are ignored.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Request for the getDatasets operation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetDatasetsRequest {
	

    // Identifiers of the versions of the Datasets to get.
    @JsonGetter("versionIds")
    public List<String> getVersionIds() {
        // The list is handed back by reference, so adding to it after setVersionIds changes what
        // will be sent.
        return this.versionIds;
    }

    @JsonSetter("versionIds")
    public void setVersionIds(List<String> versionIds) {
        this.versionIds = versionIds;
    }

    private List<String> versionIds;

    // Identifiers of the Datasets to get.
    @JsonGetter("ids")
    public List<String> getIds() {
        return this.ids;
    }

    @JsonSetter("ids")
    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    private List<String> ids;

    // Properties to fetch.
    @JsonGetter("outputProperties")
    public List<String> getOutputProperties() {
        return this.outputProperties;
    }

    @JsonSetter("outputProperties")
    public void setOutputProperties(List<String> outputProperties) {
        this.outputProperties = outputProperties;
    }

    private List<String> outputProperties;


    // Identifier of the change space.
    @JsonGetter("changeSpaceId")
    public String getChangeSpaceId() {
        return this.changeSpaceId;
    }

    @JsonSetter("changeSpaceId")
    public void setChangeSpaceId(String changeSpaceId) {
        this.changeSpaceId = changeSpaceId;
    }

    private String changeSpaceId;

    // Configuration specification used to retrieve the datasets.
    @JsonGetter("configSpec")
    public ConfigSpec getConfigSpec() {
        return this.configSpec;
    }

    @JsonSetter("configSpec")
    public void setConfigSpec(ConfigSpec configSpec) {
        this.configSpec = configSpec;
    }

    private ConfigSpec configSpec;

    // the type of ids.
    @JsonGetter("typeName")
    public String getTypeName() {
        return this.typeName;
    }

    @JsonSetter("typeName")
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * The default applies to new instances and to deserialized ones whose JSON lacks typeName,
     * since Jackson only calls the setter for keys it finds; passing null to the setter removes
     * the key from the output.
     */
    private String typeName = "Dataset";

}
