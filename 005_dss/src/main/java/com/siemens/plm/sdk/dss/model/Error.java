/*
 * Maps an error response body: a request id and a list of ErrorInfo entries from the client errors
 * package. Unknown keys are skipped on read, so extra fields in an error body do not fail parsing.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.siemens.plm.sdk.client.errors.ErrorInfo;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Error {

    private String requestId;

    @JsonGetter("requestId")
    public String getRequestId() {
        return requestId;
    }

    @JsonSetter("requestId")
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Null when the body has no errors key, so callers iterating it must check for null first.
     */
    private List<ErrorInfo> errors;

    @JsonGetter("errors")
    public List<ErrorInfo> getErrors() {
        return errors;
    }

    @JsonSetter("errors")
    public void setErrors(List<ErrorInfo> errors) {
        this.errors = errors;
    }

}
