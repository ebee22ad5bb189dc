/*
 * Holds a retention rule as a JSON-mapped bean with three integer limits and a flag. Each value is
 * read and written through Jackson-annotated getters and setters bound to same-named JSON keys.
 * Values are stored as given, with no range checks.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * Unknown keys in incoming JSON are skipped. On output, null properties are left out, which here
 * can only drop trackFileVersions, because the int fields are never null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RetentionRule {

    /**
     * An int defaults to 0, so an unset limit is still written as 0 rather than being omitted.
     */
    private int versionsToRetain;

    private int purgeAfterDays;

    private int purgeDeletedAfterDays;

    /**
     * A boxed Boolean has three states, and null means the key is absent from the JSON.
     */
    private Boolean trackFileVersions;

    /**
     * @return version To retain
     */
    @JsonGetter("versionsToRetain")
    public int getVersionsToRetain() {
        return versionsToRetain;
    }

    @JsonSetter("versionsToRetain")
    public void setVersionsToRetain(int versionsToRetain) {
        this.versionsToRetain = versionsToRetain;
    }

    /**
     * @return Purge after days
     */
    @JsonGetter("purgeAfterDays")
    public int getPurgeAfterDays() {
        return purgeAfterDays;
    }

    @JsonSetter("purgeAfterDays")
    public void setPurgeAfterDays(int purgeAfterDays) {
        this.purgeAfterDays = purgeAfterDays;
    }

    /**
     * @return Purge Deleted After Days
     */
    @JsonGetter("purgeDeletedAfterDays")
    public int getPurgeDeletedAfterDays() {
        return purgeDeletedAfterDays;
    }

    @JsonSetter("purgeDeletedAfterDays")
    public void setPurgeDeletedAfterDays(int purgeDeletedAfterDays) {
        this.purgeDeletedAfterDays = purgeDeletedAfterDays;
    }

    /**
     * @return track File Versions
     */
    @JsonGetter("trackFileVersions")
    public Boolean getTrackFileVersions() {
        return trackFileVersions;
    }

    @JsonSetter("trackFileVersions")
    public void setTrackFileVersions(Boolean trackFileVersions) {
        this.trackFileVersions = trackFileVersions;
    }

}
