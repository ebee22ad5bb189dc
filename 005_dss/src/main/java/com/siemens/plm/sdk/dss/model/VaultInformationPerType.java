/*
 * Reports storage use for one type as a type name and its file storage amount.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VaultInformationPerType {

    private String typeName;

    /**
     * @return type Name
     */
    @JsonGetter("typeName")
    public String getTypeName() {
        return typeName;
    }

    @JsonSetter("typeName")
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * BigDecimal keeps the amount exactly as written in the JSON, without binary floating-point
     * rounding. The unit is not recorded in this class.
     */
    private BigDecimal fileStorage;

    /**
     * @return file Storage
     */
    @JsonGetter("fileStorage")
    public BigDecimal getFileStorage() {
        return fileStorage;
    }

    @JsonSetter("fileStorage")
    public void setFileStorage(BigDecimal fileStorage) {
        this.fileStorage = fileStorage;
    }
}
