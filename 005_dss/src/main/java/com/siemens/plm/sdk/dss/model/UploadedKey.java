/*
 * Holds one uploaded part as an index and a key, plus string constants that name the JSON keys for
 * these values.
 */
package com.siemens.plm.sdk.dss.model;

public class UploadedKey {
    /**
     * With no Jackson annotations, the property names come from the getters and match
     * PART_INDEX_STRING and PART_KEY_STRING.
     */
    public static final String UPLOADED_KEY_STRING="uploadedKey";
    public static final String UPLOADED_KEYS_STRING="uploadedKeys";
    public static final String PART_INDEX_STRING="partIndex";
    public static final String PART_KEY_STRING="partKey";

    /**
     * Defaults to 0 when no index is set.
     */
    private int partIndex;
    private String partKey;

    public int getPartIndex() {
        return partIndex;
    }

    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    public String getPartKey() {
        return partKey;
    }

    public void setPartKey(String partKey) {
        this.partKey = partKey;
    }
}
