/*
 * Describes the limits attached to an upload ticket: expiration text, a byte cap, a content type,
 * and the account and user it belongs to. Fields and accessors are interleaved, and each is bound
 * to a same-named JSON key.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UploadTicketPolicy {

    /**
     * Kept as a raw string, so no date parsing happens here.
     */
    private String expiration;

    /**
     * @return expiration
     */
    @JsonGetter("expiration")
    public String getExpiration() {
        return expiration;
    }

    @JsonSetter("expiration")
    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * A primitive int is always serialized, and it caps the value at Integer.MAX_VALUE bytes.
     */
    private int maxBytes;

    public UploadTicketPolicy() {
        // Sets the default cap to 1024 * 1024 * 2 = 2,097,152 bytes. A JSON maxBytes value
        // replaces this default during deserialization, because Jackson runs this constructor
        // first and then calls the setter.
        maxBytes = 1024 * 1024 * 2;

    }

    /**
     * @return maxBytes
     */
    @JsonGetter("maxBytes")
    public int getMaxBytes() {
        return maxBytes;
    }

    @JsonSetter("maxBytes")
    public void setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    private String contentType;

    /**
     * @return contentType
     */
    @JsonGetter("contentType")
    public String getContentType() {
        return contentType;
    }

    @JsonSetter("contentType")
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The account and user ids are stored as given; null ones are left out of the JSON.
     */
    private String accountId;

    /**
     * @return accountId
     */
    @JsonGetter("accountId")
    public String getAccountId() {
        return accountId;
    }

    @JsonSetter("accountId")
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    private String userId;

    /**
     * @return userId
     */
    @JsonGetter("userId")
    public String getUserId() {
        return userId;
    }

    @JsonSetter("userId")
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
