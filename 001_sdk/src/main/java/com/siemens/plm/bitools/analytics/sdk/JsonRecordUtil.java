/*
 * Estimates character lengths of JSON parts and keeps them in static fields. Static,
 * product-environment and client data are measured by serializing a throwaway DataLogger. Event
 * header and session environment sizes are summed from fixed counts. resetSizes zeroes all five
 * fields.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.util.Map;

class JsonRecordUtil {

    /*
     * static data
     */
    static int staticDataJsonSize;
    static int productEnvJsonSize;
    static int clientDataJsonSize;
    static int sessionEnvJsonSize;
    static int eventHeaderJsonSize;


    //
    // save the sizes of static data
    //
    static void estimateStaticDataSizes(final Product prod, final String endPointID, final String custID, final String userID,
    								    final String prodComponent, final String context) {
    	DataLogger     dl;
    	String         dataJson;
    	
  	
    	dl = new DataLogger();
    	dl.addStaticDataItems(prod, endPointID, custID, userID, context, prodComponent);
    	dataJson = dl.staticDataToJSON();
    	// The size is updated only for non-empty JSON, so an empty result keeps the previous
    	// estimate.
    	if ((dataJson != null) && !dataJson.isEmpty()) {
    		staticDataJsonSize = dataJson.length();
    	}

    	return;
    }


    static void estimateEnvDataSizes(final Map<String, EventData> prodEnv, final boolean prodEnvHasChanged, final ClientInformation clInfo) {
        // One timestamp is shared by both measured blocks.
        String    ts = GeneralUtil.getCurrentTimeStamp();
        DataLogger     dl;
        String         dataJson;

        dl = new DataLogger();
        dl.addProductData(ts, prodEnv, prodEnvHasChanged);
        dataJson = dl.toJSONString();
        if ((dataJson != null) && !dataJson.isEmpty()) {
        	productEnvJsonSize = dataJson.length();
        }
        
        dl = new DataLogger();
        dl.addClientDataItems(ts, clInfo);
        dataJson = dl.toJSONString();
        if ((dataJson != null) && !dataJson.isEmpty()) {
        	clientDataJsonSize = dataJson.length();
        }
        
        return;
    }


    static void estimateEventHeaderSize() {
    	// Fixed total: 3 + 7 + 25 + 7 + 36 = 78.
    	eventHeaderJsonSize = 3;
    	
    	// fixed sizes of the event header fields
    	eventHeaderJsonSize += 7;
    	eventHeaderJsonSize += 25;
    	eventHeaderJsonSize += 7;
    	eventHeaderJsonSize += 36;
    	
    	return;
    }
    
    
    /**
     * Sums 8, then for each entry 3 plus key length plus estimateLength, plus 2 more for string
     * values, then numEntries - 1. Example: string "a" with length 3 and non-string "bb" with
     * length 1 gives 8 + 9 + 6 + 1 = 24. An empty map leaves the previous value unchanged.
     */
    static void estimateSessionEnvJsonSize() {
    	
    	Map<String, EventData> sessEnv = Analytics.sessionEnv;
    	
    	int numEntries = sessEnv.size();
    	
    	if (numEntries > 0) {
    		sessionEnvJsonSize = 8;
    		for (Map.Entry<String, EventData> entry : sessEnv.entrySet()) {
    			sessionEnvJsonSize += 3;
    			sessionEnvJsonSize += entry.getKey().length();
    			EventData eventData = entry.getValue();
    			sessionEnvJsonSize += eventData.estimateLength();
    			if (eventData.getDataType() == EventDataType.EVNT_DATA_TYPE_STR) {
    				sessionEnvJsonSize += 2;
    			}
    		}
    		sessionEnvJsonSize += numEntries -1;
    	}
    	
    	return;
    }

    
    static int getStaticDataJsonSize() {
    	return staticDataJsonSize;
    }
    
    
    static int getProductEnvJsonSize() {
        return productEnvJsonSize;
    }

    static int getClientDataJsonSize() {
        return clientDataJsonSize;
    }

    static int getEventHeaderJsonSize() {
        return eventHeaderJsonSize;
    }

    static void resetSizes() {
    	staticDataJsonSize = 0;
    	productEnvJsonSize = 0;
    	clientDataJsonSize = 0;
    	sessionEnvJsonSize = 0;
    	eventHeaderJsonSize = 0;
    	
    	return;
    }

}
