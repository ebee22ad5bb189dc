package com.siemens.plm.sdk.dss.model;

/**
 * Model to host part upload information
 */
public class PartUploadInput {
    
    private String uploadId;
    private String fileKey;
    private String partMd5;
    private int chunkSize = 5*1024*1024;
    private int partIndex;
    private int partSize = 5*1024*1024;
    private boolean isLastPart;
    private int totalParts;
    /**
     * @return the uploadId
     */
    public String getUploadId() {
        return uploadId;
    }
    /**
     * @param uploadId the uploadId to set
     */
    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
    /**
     * @return the fileKey
     */
    public String getFileKey() {
        return fileKey;
    }
    /**
     * @param fileKey the fileKey to set
     */
    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }
    /**
     * @return the partMd5
     */
    public String getPartMd5() {
        return partMd5;
    }
    /**
     * @param partMd5 the partMd5 to set
     */
    public void setPartMd5(String partMd5) {
        this.partMd5 = partMd5;
    }
    /**
     * @return the chunkSize
     */
    public int getChunkSize() {
        return chunkSize;
    }
    /**
     * @param chunkSize the chunkSize to set
     */
    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }
    /**
     * @return the partIndex
     */
    public int getPartIndex() {
        return partIndex;
    }
    /**
     * @param partIndex the partIndex to set
     */
    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }
    /**
     * @return the partSize
     */
    public int getPartSize() {
        return partSize;
    }
    /**
     * @param partSize the partSize to set
     */
    public void setPartSize(int partSize) {
        this.partSize = partSize;
    }
    /**
     * @return the isLastPart
     */
    public boolean isLastPart() {
        return isLastPart;
    }
    /**
     * @param isLastPart the isLastPart to set
     */
    public void setLastPart(boolean isLastPart) {
        this.isLastPart = isLastPart;
    }
    /**
     * @return the totalParts
     */
    public int getTotalParts() {
        return totalParts;
    }
    /**
     * @param totalParts the totalParts to set
     */
    public void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
    }
}
