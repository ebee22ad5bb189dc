/*
 * Holds the input for creating a vault: a name, an untyped provisioning context, a tag map and a
 * flag for the default key management setting.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VaultInput {

    private String name;

    /**
     * @return name
     */
    @JsonGetter("name")
    public String getName() {
        return name;
    }

    @JsonSetter("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Declared as Object, so Jackson deserializes it into generic maps, lists, strings, numbers or
     * booleans, and serializes whatever object is set.
     */
    private Object provisionContext;

    /**
     * @return provisionContext
     */
    @JsonGetter("provisionContext")
    public Object getProvisionContext() {
        return provisionContext;
    }

    @JsonSetter("provisionContext")
    public void setProvisionContext(Object provisionContext) {
        this.provisionContext = provisionContext;
    }

    /**
     * The map is stored by reference, and a null map omits the tags key.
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

    /**
     * A boxed Boolean, so null omits the key and only an explicit true or false is sent.
     */
    private Boolean useDefaultKMS;

    /**
     * @return useDefaultKMS
     */
    @JsonGetter("useDefaultKMS")
    public Boolean getUseDefaultKMS() {
        return useDefaultKMS;
    }

    @JsonSetter("useDefaultKMS")
    public void setUseDefaultKMS(Boolean useDefaultKMS) {
        this.useDefaultKMS = useDefaultKMS;
    }
}
