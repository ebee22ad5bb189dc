/*
 * Receives vault storage information: a total file storage amount and an optional list of per-type
 * entries, each a VaultInformationPerType.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.math.BigDecimal;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VaultInformationResponse {

    /**
     * BigDecimal holds the total without floating-point rounding. Nothing here checks it against
     * the sum of the per-type entries.
     */
    private BigDecimal totalFileStorage;

    /**
     * Stays null when the reply has no per-type breakdown, so callers should check it before
     * iterating.
     */
    private List<VaultInformationPerType> vaultInformationPerType;

    /**
     * @return total File Storage
     */
    @JsonGetter("totalFileStorage")
    public BigDecimal getTotalFileStorage() {
        return totalFileStorage;
    }

    @JsonSetter("totalFileStorage")
    public void setTotalFileStorage(BigDecimal totalFileStorage) {
        this.totalFileStorage = totalFileStorage;
    }

    /**
     * @return totalStorage Details
     */
    @JsonGetter("vaultInformationPerType")
    public List<VaultInformationPerType> getVaultInformationPerType() {
        return vaultInformationPerType;
    }

    @JsonSetter("vaultInformationPerType")
    public void setVaultInformationPerType(List<VaultInformationPerType> vaultInformationPerType) {
        this.vaultInformationPerType = vaultInformationPerType;
    }

}
