/*
 * Receives the vaultId of a vault and ignores any other keys in the reply.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VaultOutput {

    private String vaultId;

    /**
     * @return vaultId
     */
    @JsonGetter("vaultId")
    public String getVaultId() {
        return vaultId;
    }

    @JsonSetter("vaultId")
    public void setVaultId(String vaultId) {
        this.vaultId = vaultId;
    }

    /**
     * The no-argument constructor Jackson uses before calling setVaultId.
     */
    public VaultOutput() {
    }
}
