/*
 * Wraps the single UploadedKey for an uploaded part; UPLOADED_KEY holds that field's name as text,
 * and an instance can only be built with a key passed in.
 */
package com.siemens.plm.sdk.dss.model;

public class PartUploadOutput {
    
    public static final String UPLOADED_KEY = "uploadedKey";
    
    private UploadedKey uploadedKey;

    
    public PartUploadOutput(UploadedKey uploadedKey) {
        this.uploadedKey = uploadedKey;
    }
    /**
     * @return the uploadedKey
     */
    public UploadedKey getUploadedKey() {
        return uploadedKey;
    }

    /**
     * @param uploadedKey the uploadedKey to set
     */
    public void setUploadedKey(UploadedKey uploadedKey) {
        this.uploadedKey = uploadedKey;
    }

}
