package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Input definition to install or update schema
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InstallOrUpdateSchemaInput {
	

    // list of dataset type names.
    @JsonGetter("typeNames")
    public List<String> getTypeNames() {
        return this.typeNames;
    }

    @JsonSetter("typeNames")
    public void setTypeNames(List<String> typeNames) {
        this.typeNames = typeNames;
    }

    private List<String> typeNames;

    // Name of the dataset type definition provider.
    @JsonGetter("provider")
    public String getProvider() {
        return this.provider;
    }

    @JsonSetter("provider")
    public void setProvider(String provider) {
        this.provider = provider;
    }

    private String provider;

    // Label of the perimeter for the install of the dataset type definition.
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
