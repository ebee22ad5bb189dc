/*
 * Plain holder for a ticket id, a DownloadInfo and an etag, with getters and setters and no
 * Jackson annotations, so any mapping follows default bean rules.
 */
package com.siemens.plm.sdk.dss.model;

public class DownloadFileByTicketRequest {

    private String ticketId;

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    /**
     * Stays null until set; no default DownloadInfo is created here.
     */
    private DownloadInfo downloadInfo;

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    private String etag = null;

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

}//end of class
