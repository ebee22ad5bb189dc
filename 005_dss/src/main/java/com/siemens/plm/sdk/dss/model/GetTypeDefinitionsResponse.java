/*
 * Reply to a type-definition lookup, split into separate lists for dataset, general and Lov
 * definitions, plus a map for missing Lov definitions. Jackson fills each property from its own
 * key and skips keys it does not know. A list absent from the reply is left null rather than
 * empty, so each one needs a null check before iterating.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetTypeDefinitionsResponse {
	
    @JsonGetter("datasetTypeDefs")
    public List<DatasetTypeDefinitionResponse> getDatasetTypeDefs() {
        return this.datasetTypeDefs;
    }

    @JsonSetter("datasetTypeDefs")
    public void setDatasetTypeDefs(List<DatasetTypeDefinitionResponse> datasetTypeDefs) {
        this.datasetTypeDefs = datasetTypeDefs;
    }

    private List<DatasetTypeDefinitionResponse> datasetTypeDefs;

    @JsonGetter("generalTypeDefs")
    public List<GeneralTypeDefinitionResponse> getGeneralTypeDefs() {
        return this.generalTypeDefs;
    }

    @JsonSetter("generalTypeDefs")
    public void setGeneralTypeDefs(List<GeneralTypeDefinitionResponse> generalTypeDefs) {
        this.generalTypeDefs = generalTypeDefs;
    }

    private List<GeneralTypeDefinitionResponse> generalTypeDefs;

    @JsonGetter("lovTypeDefs")
    public List<LovDefinitionResponse> getLovTypeDefs() {
        return this.lovTypeDefs;
    }

    @JsonSetter("lovTypeDefs")
    public void setLovTypeDefs(List<LovDefinitionResponse> lovTypeDefs) {
        this.lovTypeDefs = lovTypeDefs;
    }

    private List<LovDefinitionResponse> lovTypeDefs;

    @JsonGetter("missingLovTypeDefs")
    public Map<String, List<String>> getMissingLovTypeDefs() {
        return this.missingLovTypeDefs;
    }

    @JsonSetter("missingLovTypeDefs")
    public void setMissingLovTypeDefs(Map<String, List<String>> missingLovTypeDefs) {
        this.missingLovTypeDefs = missingLovTypeDefs;
    }

    /**
     * Each key maps to a list of strings, and the map is stored exactly as Jackson builds it, with
     * no checks on keys or values.
     */
    private Map<String, List<String>> missingLovTypeDefs;

}
