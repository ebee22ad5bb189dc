/*
 * Sends a list of InstallOrUpdateSchemaInput entries, each naming types, a provider and a baseline
 * label, together with one overrideProvider flag that covers the whole request.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * The input of the installOrUpdateSchema operation
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InstallOrUpdateSchemaRequest {
	

    // list of schema inputs.
    @JsonGetter("datasetTypes")
    public List<InstallOrUpdateSchemaInput> getDatasetTypes() {
        return this.datasetTypes;
    }

    @JsonSetter("datasetTypes")
    public void setDatasetTypes(List<InstallOrUpdateSchemaInput> datasetTypes) {
        this.datasetTypes = datasetTypes;
    }

    private List<InstallOrUpdateSchemaInput> datasetTypes;

    // Whether the provider is overridden.
    @JsonGetter("overrideProvider")
    public Boolean getOverrideProvider() {
        return this.overrideProvider;
    }

    @JsonSetter("overrideProvider")
    public void setOverrideProvider(Boolean overrideProvider) {
        this.overrideProvider = overrideProvider;
    }

    /**
     * A boxed Boolean with no default, so unless it is set it is null and the overrideProvider key
     * is not written at all, which on the wire differs from sending false.
     */
    private Boolean overrideProvider;

}
