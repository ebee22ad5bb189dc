/*
 * Holds the bytes of one serialized record together with a flag marking it as containing PII.
 */
package com.siemens.plm.bitools.analytics.sdk;

public class JsonRecord  {

    private byte[] data;
    private boolean isPII = false;
    
    JsonRecord(final byte[] b) {
        // Keeps the caller's array itself, so getData and getSize see any later changes to it.
        data = b;
    }

    byte [] getData() {
        return data;
    }


    int getSize() {
        return data.length;
    }

    
	public boolean isPII() {
		return isPII;
	}

	public void setPII(boolean isPII) {
		this.isPII = isPII;
	}
}
