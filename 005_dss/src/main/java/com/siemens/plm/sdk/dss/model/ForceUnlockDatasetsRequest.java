/*
 * Request body with a change space id and a list of dataset id strings.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ForceUnlockDatasetsRequest {

    /**
     * The JSON key is spelled changespaceId with a lowercase s, unlike changeSpaceId in
     * DeleteDatasets2Request, so the two cannot share one field name.
     */
    private String changespaceId;

    @JsonGetter("changespaceId")
    public String getChangespaceId() {
        return changespaceId;
    }

    @JsonSetter("changespaceId")
    public void setChangespaceId(String changespaceId) {
        this.changespaceId = changespaceId;
    }

    private List<String> ids;

    @JsonGetter("ids")
    public List<String> getIds() {
        return ids;
    }

    @JsonSetter("ids")
    public void setIds(List<String> ids) {
        this.ids = ids;
    }

}
