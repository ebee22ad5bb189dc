/*
 * Policy attached to a download ticket request: an expiration string and a list of Permission
 * entries.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DownloadTicketPolicy {

    /**
     * Kept as raw text with no parsing or validation here.
     */
    private String expiration;

    @JsonGetter("expiration")
    public String getExpiration() {
        return expiration;
    }

    @JsonSetter("expiration")
    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * Held by reference. Null omits the key on write, while an empty list is written as [].
     */
    private List<Permission> permissions;

    @JsonGetter("permissions")
    public List<Permission> getPermissions() {
        return permissions;
    }

    @JsonSetter("permissions")
    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }

}
