/*
 * Request body naming a dataset by id and version id, with a ConfigSpec, a change space id and a
 * DownloadTicketPolicy, all bound by Jackson under the field names. Unset fields stay null and are
 * left out of the JSON, so a request with only id set serializes as a single-key object.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DownloadTicketRequest {

    private String id;

    @JsonGetter("id")
    public String getId() {
        return id;
    }

    @JsonSetter("id")
    public void setId(String id) {
        this.id = id;
    }

    private String versionId;

    @JsonGetter("versionId")
    public String getVersionId() {
        return versionId;
    }

    @JsonSetter("versionId")
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    /**
     * Serialized as a nested object through ConfigSpec's own mapping, and omitted entirely when
     * null.
     */
    private ConfigSpec configSpec;

    @JsonGetter("configSpec")
    public ConfigSpec getConfigSpec() {
        return configSpec;
    }

    @JsonSetter("configSpec")
    public void setConfigSpec(ConfigSpec configSpec) {
        this.configSpec = configSpec;
    }

    private String changeSpaceId;

    @JsonGetter("changeSpaceId")
    public String getChangeSpaceId() {
        return changeSpaceId;
    }

    @JsonSetter("changeSpaceId")
    public void setChangeSpaceId(String changeSpaceId) {
        this.changeSpaceId = changeSpaceId;
    }

    /**
     * Nested as a JSON object under "policy". Because DownloadTicketPolicy carries the same
     * NON_NULL rule, its own unset fields are dropped as well.
     */
    private DownloadTicketPolicy policy;

    @JsonGetter("policy")
    public DownloadTicketPolicy getPolicy() {
        return policy;
    }

    @JsonSetter("policy")
    public void setPolicy(DownloadTicketPolicy policy) {
        this.policy = policy;
    }

} //end of class
