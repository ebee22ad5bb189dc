/*
 * Request body whose only property, datasetTypeDefs, nests a GetTypeDefinitionInput holding the
 * names to look up, so the JSON comes out as an object inside an object. If that property is null
 * the body is an empty object.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * getTypeDefinitions Request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetTypeDefinitionsRequest {

    @JsonGetter("datasetTypeDefs")
    public GetTypeDefinitionInput getDatasetTypeDefs() {
        return this.datasetTypeDefs;
    }

    @JsonSetter("datasetTypeDefs")
    public void setDatasetTypeDefs(GetTypeDefinitionInput datasetTypeDefs) {
        this.datasetTypeDefs = datasetTypeDefs;
    }

    private GetTypeDefinitionInput datasetTypeDefs;

}
