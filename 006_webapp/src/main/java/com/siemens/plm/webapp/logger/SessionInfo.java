/*
 * Holds one session's user, account, URL, full name, resource-owning account and client context as
 * a plain mutable bean behind ISessionInfo. Each of the eleven fields has one getter and one
 * setter that only read or assign it. No value is checked, derived or defaulted, so a null set is
 * a null returned.
 */
package com.siemens.plm.webapp.logger;

/**
 * Fields are plain and unsynchronized, so one instance shared across threads needs outside locking
 * for its reads and writes to be seen consistently.
 */
public class SessionInfo implements ISessionInfo {
    private String userId;
    private String userName;
    private String userUrn;
    private String accountId;
    private String accountName;
    private String accountUrn;
    private String url;
    private String fullName;
    /**
     * Kept apart from accountId and accountUrn; no code here copies one pair into the other.
     */
    private String resourceOwningAccountId;
    private String resourceOwningAccountUrn;
    /**
     * Stored by reference, so the getter returns the very object that was set, and changes made
     * through it are seen by every holder of this SessionInfo.
     */
    private ClientContext clientContext;

    /**
     * Every accessor is final, so a subclass cannot override or intercept these reads and writes.
     */
    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String value) {
        this.userId = value;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final void setUserName(String value) {
        this.userName = value;
    }

    public final String getUserUrn() {
        return this.userUrn;
    }

    public final void setUserUrn(String value) {
        this.userUrn = value;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final void setAccountId(String value) {
        this.accountId = value;
    }

    public final String getAccountName() {
        return this.accountName;
    }

    public final void setAccountName(String value) {
        this.accountName = value;
    }

    public final String getAccountUrn() {
        return this.accountUrn;
    }

    public final void setAccountUrn(String value) {
        this.accountUrn = value;
    }

    /**
     * The accessors spell URL in capitals while the field is url; callers go through getURL and
     * setURL.
     */
    public final String getURL() {
        return this.url;
    }

    public final void setURL(String value) {
        this.url = value;
    }

    public final String getFullName() {
        return this.fullName;
    }

    public final void setFullName(String value) {
        this.fullName = value;
    }

    public final String getResourceOwningAccountId() {
        return this.resourceOwningAccountId;
    }

    public final void setResourceOwningAccountId(String value) {
        this.resourceOwningAccountId = value;
    }

    public final String getResourceOwningAccountUrn() {
        return this.resourceOwningAccountUrn;
    }

    public final void setResourceOwningAccountUrn(String value) {
        this.resourceOwningAccountUrn = value;
    }

    public final ClientContext getClientContext() {
        return this.clientContext;
    }

    public final void setClientContext(ClientContext value) {
        this.clientContext = value;
    }

}
