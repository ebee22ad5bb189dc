/*
 * Wraps the list of type names to look up under the names key; a null list leaves the key out,
 * while an empty list is still written as an empty array.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetTypeDefinitionInput {
	
    @JsonGetter("names")
    public List<String> getNames() {
        return this.names;
    }

    @JsonSetter("names")
    public void setNames(List<String> names) {
        this.names = names;
    }

    private List<String> names;

}
