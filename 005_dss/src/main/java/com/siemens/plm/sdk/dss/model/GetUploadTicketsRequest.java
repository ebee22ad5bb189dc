/*
 * Carries the per-item upload ticket inputs and an optional change space for the getUploadTickets
 * call. Either property left null is omitted from the JSON, and unknown keys are ignored when
 * reading.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Input parameters of the getUploadTickets operation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetUploadTicketsRequest {
	

    // Inputs for the ticket
    @JsonGetter("ticketsInput")
    public List<UploadTicketRequest> getTicketsInput() {
        return this.ticketsInput;
    }

    @JsonSetter("ticketsInput")
    public void setTicketsInput(List<UploadTicketRequest> ticketsInput) {
        this.ticketsInput = ticketsInput;
    }

    /**
     * Sent as a JSON array in list order; an empty list is still written, and only null drops the
     * key.
     */
    private List<UploadTicketRequest> ticketsInput;

    // Identifier of the change space.
    @JsonGetter("changeSpaceId")
    public String getChangeSpaceId() {
        return this.changeSpaceId;
    }

    @JsonSetter("changeSpaceId")
    public void setChangeSpaceId(String changeSpaceId) {
        this.changeSpaceId = changeSpaceId;
    }

    private String changeSpaceId;

}
