/*
 * Holds the list of subject strings to remove from a vault share. That list is its only property.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnshareVaultRequest {

    private List<String> subjects;

    /**
     * A public no-argument constructor lets Jackson create instances; subjects stays null until
     * set.
     */
    public UnshareVaultRequest() {
    }

    /**
     * @return subjects
     */
    @JsonGetter("subjects")
    public List<String> getSubjects() {
        return subjects;
    }

    @JsonSetter("subjects")
    public void setSubjects(List<String> subjects) {
        this.subjects = subjects;
    }

}
