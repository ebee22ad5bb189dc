package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Encapsulation for the permission settings (account and userIds)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Permission {
    
    private String accountId;
    
    private List<String> userIds;

    /**
     * @return the accountId
     */
    @JsonGetter("accountId")
    public String getAccountId() {
        return accountId;
    }

    /**
     * @param accountId the accountId to set
     */
    @JsonSetter("accountId")
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * @return the userIds
     */
    @JsonGetter("userIds")
    public List<String> getUserIds() {
        return userIds;
    }

    /**
     * @param userIds the userIds to set
     */
    @JsonSetter("userIds")
    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

}
