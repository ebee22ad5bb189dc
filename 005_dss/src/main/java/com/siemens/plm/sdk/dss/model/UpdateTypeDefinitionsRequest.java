/*
 * Carries two separate lists of type definition updates, one of dataset type definitions and one
 * of general type definitions. Each list is bound to its own JSON key.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateTypeDefinitionsRequest {

    /**
     * Either list may be null, which omits its key, so a request can carry just one kind of
     * update.
     */
    private List<UpdateDatasetTypeDefinition> datasetTypeDefs;

    /**
     * The element type here is UpdateTypeDefinition, unlike the dataset list's
     * UpdateDatasetTypeDefinition.
     */
    private List<UpdateTypeDefinition> generalTypeDefs;

    /**
     * @return datasetTypeDefs
     */
    @JsonGetter("datasetTypeDefs")
    public List<UpdateDatasetTypeDefinition> getDatasetTypeDefs() {
        return datasetTypeDefs;
    }

    @JsonSetter("datasetTypeDefs")
    public void setDatasetTypeDefs(List<UpdateDatasetTypeDefinition> datasetTypeDefs) {
        this.datasetTypeDefs = datasetTypeDefs;
    }

    /**
     * @return generalTypeDefs
     */
    @JsonGetter("generalTypeDefs")
    public List<UpdateTypeDefinition> getGeneralTypeDefs() {
        return generalTypeDefs;
    }

    @JsonSetter("generalTypeDefs")
    public void setGeneralTypeDefs(List<UpdateTypeDefinition> generalTypeDefs) {
        this.generalTypeDefs = generalTypeDefs;
    }

}
