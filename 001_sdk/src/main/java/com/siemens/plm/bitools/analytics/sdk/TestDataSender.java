/*
 * Implements DataSender for tests without any network: connecting always succeeds, and each sent
 * payload is decompressed and kept in arrival order for inspection.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.util.ArrayList;
import java.util.List;

// Test class implementing data sender.
class TestDataSender implements DataSender {
    private List<String> dataStore = new ArrayList<> () ;

    @Override
    public void setConnectTimeout( int conTimeout) {

    }

    @Override
    public boolean connect() {
        return true ;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean send(byte[] data, int dataLength, boolean isFinal, boolean piiFlag) {
        synchronized( this ) {
            dataStore.add( GeneralUtil.decompress( data, dataLength ) ) ;
        }
        return true ;
    }
    
    @Override
    public String getFromServer() {
    	return "" ;
    }

    /**
     * Returns the live list, not a copy.
     */
    synchronized List<String> getDateStore( ) {
        return dataStore;
    }

    synchronized String getLast() {
        // Throws IndexOutOfBoundsException when nothing has been sent yet.
        return dataStore.get(dataStore.size() - 1);
    }
}
