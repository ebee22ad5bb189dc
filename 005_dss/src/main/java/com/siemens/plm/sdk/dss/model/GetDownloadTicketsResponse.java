/*
 * Receives the reply to a download ticket request as a single list of TicketOutput entries read
 * from the ticketOutputs key; any other keys are ignored, and the list stays null if the key is
 * missing.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Output parameter of the getDownloadTickets operation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetDownloadTicketsResponse {
	

    // Ticket outputs.
    @JsonGetter("ticketOutputs")
    public List<TicketOutput> getTicketOutputs() {
        return this.ticketOutputs;
    }

    @JsonSetter("ticketOutputs")
    public void setTicketOutputs(List<TicketOutput> ticketOutputs) {
        this.ticketOutputs = ticketOutputs;
    }

    private List<TicketOutput> ticketOutputs;
}
