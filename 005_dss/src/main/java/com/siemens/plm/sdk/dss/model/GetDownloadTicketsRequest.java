/*
 * Carries the list of per-item download ticket inputs plus the change space and stable flag that
 * apply to the whole call; null entries are left out when written and unknown incoming keys are
 * ignored.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Input parameters of the getDownloadTickets operation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetDownloadTicketsRequest {
	

    // Ticket inputs
    @JsonGetter("ticketsInput")
    public List<DownloadTicketRequest> getTicketsInput() {
        return this.ticketsInput;
    }

    @JsonSetter("ticketsInput")
    public void setTicketsInput(List<DownloadTicketRequest> ticketsInput) {
        this.ticketsInput = ticketsInput;
    }

    /**
     * A null list drops the key, while an empty list is still written as an empty array.
     */
    private List<DownloadTicketRequest> ticketsInput;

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

    // The stable flag of the request.
    @JsonGetter("stable")
    public Boolean getStable() {
        return this.stable;
    }

    @JsonSetter("stable")
    public void setStable(Boolean stable) {
        this.stable = stable;
    }

    /**
     * Boxed rather than primitive, so it has three states: true, false or null, and null means the
     * stable key is not sent at all.
     */
    private Boolean stable;
}
