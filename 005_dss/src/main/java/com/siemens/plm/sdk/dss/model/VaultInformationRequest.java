/*
 * Forms the query for vault storage information: which unit to report file storage in, and whether
 * to break the totals down by type.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VaultInformationRequest {

    /**
     * Free text; no list of accepted units is checked here.
     */
    private String fileStorageUnit;

    /**
     * @return file Storage Unit
     */
    @JsonGetter("fileStorageUnit")
    public String getFileStorageUnit() {
        return fileStorageUnit;
    }

    @JsonSetter("fileStorageUnit")
    public void setFileStorageUnit(String fileStorageUnit) {
        this.fileStorageUnit = fileStorageUnit;
    }

    /**
     * A boxed Boolean, so leaving it null omits the key instead of sending false.
     */
    private Boolean displayVaultInformationPerType;

    /**
     * @return display view
     */
    @JsonGetter("displayVaultInformationPerType")
    public Boolean getDisplayVaultInformationPerType() {
        return displayVaultInformationPerType;
    }

    @JsonSetter("displayVaultInformationPerType")
    public void setDisplayVaultInformationPerType(Boolean displayVaultInformationPerType) {
        this.displayVaultInformationPerType = displayVaultInformationPerType;
    }
}
