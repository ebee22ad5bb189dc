/*
 * Groups dataset ids under one type name, forming one entry of FreezeDatasetsRequest's datasets
 * list. Both values are bound by Jackson as given, and nothing here checks that the ids belong to
 * that type.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FreezeDatasets {

    private String typeName;

    @JsonGetter("typeName")
    public String getTypeName() {
        return typeName;
    }

    @JsonSetter("typeName")
    public void setTypeName(String typeName) {
        this.typeName = typeName;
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
