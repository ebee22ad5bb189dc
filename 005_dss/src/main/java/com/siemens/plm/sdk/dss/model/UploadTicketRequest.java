/*
 * Asks for an upload ticket for one version by pairing a versionId with an UploadTicketPolicy.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UploadTicketRequest {

    private String versionId;

    /**
     * @return versionId
     */
    @JsonGetter("versionId")
    public String getVersionId() {
        return versionId;
    }

    @JsonSetter("versionId")
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    /**
     * A newly built policy carries the 2,097,152-byte default cap unless maxBytes is set, and a
     * null policy omits the key.
     */
    private UploadTicketPolicy policy;

    /**
     * @return policy
     */
    @JsonGetter("policy")
    public UploadTicketPolicy getPolicy() {
        return policy;
    }

    @JsonSetter("policy")
    public void setPolicy(UploadTicketPolicy policy) {
        this.policy = policy;
    }

    /**
     * A no-argument constructor for Jackson; both fields start null.
     */
    public UploadTicketRequest() {
    }

}
