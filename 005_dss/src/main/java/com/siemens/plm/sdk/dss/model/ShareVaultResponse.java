/*
 * Receives the reply to a vault share call and keeps only the policyId, skipping any other keys
 * the JSON carries.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ShareVaultResponse {

    /**
     * Stays null if the response has no policyId key.
     */
    private String policyId;

    /**
     * @return policyId
     */
    @JsonGetter("policyId")
    public String getPolicyId() {
        return policyId;
    }

    @JsonSetter("policyId")
    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

}
