/*
 * Holds the inputs for fetching a file: dataset and version ids, a ConfigSpec, a change space id,
 * DownloadInfo settings and an etag. The fields are public and also have getters and setters, so
 * code may assign them either way. There are no annotations and no checks.
 */
package com.siemens.plm.sdk.dss.model;

public class DownloadFileRequest {

    public String versionId;
    public String id;

    public String getVersionId() {
        return versionId;
    }


    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ConfigSpec configSpec;

    public ConfigSpec getConfigSpec() {
        return configSpec;
    }

    public void setConfigSpec(ConfigSpec configSpec) {
        this.configSpec = configSpec;
    }

    public String changeSpaceId;

    public String getChangeSpaceId() {
        return changeSpaceId;
    }

    public void setChangeSpaceId(String changeSpaceId) {
        this.changeSpaceId = changeSpaceId;
    }

    /**
     * Stays null until assigned; the defaults in DownloadInfo apply only once an instance is
     * created and set here.
     */
    public DownloadInfo downloadInfo;

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public String etag = null;

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

}//end of class
