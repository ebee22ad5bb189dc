/*
 * Wraps a single RetentionRule under the JSON key retentionRule, so the request body nests the
 * rule one level down.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SetRetentionRuleInput {

    /**
     * When this is null, NON_NULL inclusion drops the key, and the body serializes as an empty
     * object.
     */
    private RetentionRule retentionRule;

    /**
     * @return retention Rule
     */
    @JsonGetter("retentionRule")
    public RetentionRule getRetentionRule() {
        return retentionRule;
    }

    @JsonSetter("retentionRule")
    public void setRetentionRule(RetentionRule retentionRule) {
        this.retentionRule = retentionRule;
    }
}
