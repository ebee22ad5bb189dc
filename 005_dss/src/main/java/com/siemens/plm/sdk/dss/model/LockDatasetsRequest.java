/*
 * Body for locking a set of ids in a change space, with a lock lifetime and the type of the ids.
 * The change space is read and written under the key changespaceId with a lowercase s. The other
 * requests here use changeSpaceId instead, so the two spellings are not interchangeable.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Input of the lockDatasets operation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LockDatasetsRequest {
	

    // Identifier of the change space.
    @JsonGetter("changespaceId")
    public String getChangespaceId() {
        return this.changespaceId;
    }

    @JsonSetter("changespaceId")
    public void setChangespaceId(String changespaceId) {
        this.changespaceId = changespaceId;
    }

    private String changespaceId;

    // Id of the datasets
    @JsonGetter("ids")
    public List<String> getIds() {
        return this.ids;
    }

    @JsonSetter("ids")
    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    private List<String> ids;

    // Time to live value for the lock, -1 by default.
    @JsonGetter("timeToLive")
    public int getTimeToLive() {
        return this.timeToLive;
    }

    @JsonSetter("timeToLive")
    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * Primitive, so it is always sent; -1 is written unless the setter is called, and the setter
     * accepts any int.
     */
    private int timeToLive = -1;

    // the type of ids.
    @JsonGetter("typeName")
    public String getTypeName() {
        return this.typeName;
    }

    @JsonSetter("typeName")
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    private String typeName = "Dataset";
}
