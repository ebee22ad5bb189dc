/*
 * Holds the tag map sent when updating a vault; it is the class's only property.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateVaultInput {

    /**
     * An explicit no-argument constructor for Jackson; tags start null.
     */
    public UpdateVaultInput() {
    }

    /**
     * A null map omits tags entirely, while an empty map is sent as {}.
     */
    private Map<String, String> tags;

    /**
     * @return tags
     */
    @JsonGetter("tags")
    public Map<String, String> getTags() {
        return tags;
    }

    @JsonSetter("tags")
    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }
}
