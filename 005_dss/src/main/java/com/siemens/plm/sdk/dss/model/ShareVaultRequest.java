/*
 * Holds the body of a vault share call: a free-text description, a PolicyRule and a
 * string-to-string tag map. Each is bound to a JSON key through annotated accessors.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ShareVaultRequest {

    private String description;

    /**
     * This is serialized as whatever JSON PolicyRule maps to, and the key name is rule, not
     * policyRule.
     */
    private PolicyRule rule;

    /**
     * The setter stores the caller's map reference, so later changes to that map show up when the
     * request is serialized.
     */
    private Map<String, String> tags;

    /**
     * @return description
     */
    @JsonGetter("description")
    public String getDescription() {
        return description;
    }

    @JsonSetter("description")
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return policyRule
     */
    @JsonGetter("rule")
    public PolicyRule getRule() {
        return rule;
    }

    @JsonSetter("rule")
    public void setRule(PolicyRule rule) {
        this.rule = rule;
    }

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
