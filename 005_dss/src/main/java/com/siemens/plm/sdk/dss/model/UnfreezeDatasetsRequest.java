/*
 * Forms the body for unfreezing datasets by pairing a changespace id with a list of FreezeDatasets
 * entries under the key datasets.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnfreezeDatasetsRequest {

    private String changespaceId;

    /**
     * The element type is FreezeDatasets. A null list drops the key, and an empty list serializes
     * as [].
     */
    private List<FreezeDatasets> datasets;

    /**
     * @return changespaceId
     */
    @JsonGetter("changespaceId")
    public String getChangespaceId() {
        return changespaceId;
    }

    @JsonSetter("changespaceId")
    public void setChangespaceId(String changespaceId) {
        this.changespaceId = changespaceId;
    }

    /**
     * @return dataset
     */
    @JsonGetter("datasets")
    public List<FreezeDatasets> getDatasets() {
        return datasets;
    }

    @JsonSetter("datasets")
    public void setDatasets(List<FreezeDatasets> datasets) {
        this.datasets = datasets;
    }
}
