/*
 * Holds one product's identity and environment values in memory and reconciles them with
 * persistent storage, deciding both whether anything must be sent and whether the full set or only
 * the changes go out. hasChanged first refreshes the registration flag and last server from
 * storage, then fills incrementalProdEnv and sets the mode flag that getProductEnv reads.
 * persistProductInformation writes the full set back, empties the change set and clears the
 * server-changed flag. Opt-out state travels as a std-OptOut value, and a PendingStdOptOut entry
 * in storage carries it across sessions.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Product {

    private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");
    private String name;
    private String version;
    private String platform;
    private String lastServer;  // Last WS URL used for this product
    private boolean serverChanged;  // Indicate if WS URL has been changed
    /**
     * Full set of environment values keyed by name.
     */
    private Map<String, EventData> productEnv;
    /**
     * Values changed since the last persist; getProductEnv returns this map instead of the full
     * one while incremental is set and the server is unchanged.
     */
    private Map<String, EventData> incrementalProdEnv;
    private boolean incremental;
    
    /**
     * Shared by every Product: updateListOrMap sets it when an update only removed entries, and
     * the map-form updateProductEnv consumes and resets it.
     */
    private static boolean eraseOnly = false ;

    /**
     * Refreshed from storage by readProductInfoFromPS and set by setRegistered.
     */
    private boolean isRegistered;
    
    /**
     * Opt-out state as the string "true" or "false".
     */
    private String currentOptOut;  
    /**
     * False while storage may hold a PendingStdOptOut value that this object has read or written
     * and not yet blanked.
     */
    private boolean pendingOptOutStatusCleared;

    Product(String name, String version) {
        this.platform = AnalyticsConstants.TOOLKIT_PLATFORM;  // Fixed string for Java API
        this.lastServer = "";
        this.serverChanged = false;
        this.productEnv = null;
        this.incrementalProdEnv = new HashMap<String, EventData>();
        this.name = name;
        this.version = version;
        this.incremental = false;
        this.isRegistered = false;
        this.currentOptOut = "false";
        this.pendingOptOutStatusCleared = true;
        this.productEnv = new HashMap<String, EventData>();
    }

    Product(String name, String version, Map<String, EventData> prodEnv) {
        this(name, version);
        // A null map leaves the empty one of the two-argument constructor.
        if (prodEnv != null) {
            this.productEnv = prodEnv;
        }
        // Only a string-typed std-OptOut entry replaces the default "false"; a missing entry
        // leaves the default.
        if (this.productEnv != null) {  // Extract current opt-out status
            final EventData data = this.productEnv.get(ClientConstants.SAN_TAG_STANDARD_OPT_OUT_KEY);
            if (data != null) {
                if (data.getDataType() == EventDataType.EVNT_DATA_TYPE_STR) {
                    currentOptOut = data.getStrData();
                }
            }
        }
    }

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getVersion() {
        return this.version;
    }

    String getLastServer() {
        return this.lastServer;
    }

    void setVersion(String version) {
        this.version = version;
    }

    String getPlatform() {
        return this.platform;
    }

    boolean isIncremental() {
        // A changed server forces a full send, whatever the incremental flag says.
        if ( serverChanged ) return false ;
        return this.incremental;
    }

    Map<String, EventData> getProductEnv() {
        LOGGER.debug(MessageFormat.format("Getting product env. Current OptOut: {0}, Server changed: {1}, Incremental: {2}",currentOptOut,serverChanged,incremental) );
        // A server change is checked first, so the first send to a new server carries every value
        // even in incremental mode.
        if ( serverChanged ) {
            LOGGER.debug(MessageFormat.format("Get Full PE because of server changed. Size = {0}" , productEnv.size()));
            return productEnv ;
        }
        if ( incremental ) {
            LOGGER.debug(MessageFormat.format("Get incremental PE. Size = {0}",incrementalProdEnv.size()) );
            for (Map.Entry<String, EventData> entry : incrementalProdEnv.entrySet()) {
                final EventData value = entry.getValue();
                LOGGER.debug(MessageFormat.format("Key: {0}, type: {1}, strData: {2}, numData: {3}",entry.getKey(),value.getDataType(),value.getStrData(),value.getNumData()));
            }
            return incrementalProdEnv ;
        }
        else {  // Full PE
            LOGGER.debug(MessageFormat.format("Get full PE. Size = {0}",productEnv.size()) );
            for (Map.Entry<String, EventData> entry : productEnv.entrySet()) {
                final EventData value = entry.getValue();
                LOGGER.debug(MessageFormat.format("Key: {0}, type: {1}, strData: {2}, numData: {3}",entry.getKey(),value.getDataType(),value.getStrData(),value.getNumData()));
            }
            return productEnv ;
        }
        
    }

    void setLastServer(String server) {
        LOGGER.debug(MessageFormat.format("setLastServer: new: {0}, current: {1}",server, this.lastServer) );
        this.lastServer = server;
        this.serverChanged = true;  // To be sure that we will send the full product environment
        // Changes collected so far are dropped because the next send carries the full map.
        this.incrementalProdEnv.clear();
    }

    /**
     * Determines if the product environment has changed or not.
     */
    boolean hasChanged(PersistentStorage ps) {
        boolean hasChanged = false;
        // Besides returning the pending value, this call refreshes isRegistered and lastServer, so
        // the registration check below sees the stored state.
        final String pendingOptOut = this.readProductInfoFromPS(ps); 
        // A non-empty pending value marks storage as needing cleanup, which
        // persistProductInformation performs.
        if ( !pendingOptOut.isEmpty() ) {
            pendingOptOutStatusCleared = false;
            LOGGER.debug( MessageFormat.format("Pending PS opt-out status: \'{0}\'",pendingOptOut)) ;
        }

        final PersistentStorage.ProductEnvView view = ps.getProductEnvView(this.name, this.version, this.platform);
        // Already sent a request to the server?
        if (this.isRegistered) {
            if (this.productEnv != null) {
                // With no stored environment there is nothing to compare against, so the full map
                // is sent.
                if (view.isNew()) {
                    hasChanged = true;
                    LOGGER.debug( "Changed (PE in PS is empty)" );                        
                } else {  // Incremental handling with current opt-out macro handling
                    this.incremental = true;    // We expect changes only (not considering the opt-out code handling below)
                    LOGGER.debug( "Collecting incremental changes..." );        
                    for (Map.Entry<String, EventData> entry : this.productEnv.entrySet()) {
                        final String k1 = entry.getKey(); // Prod env entry in RT storage
                        final EventData v1 = entry.getValue();

                        // Only keys held in memory are checked; any whose value differs from the
                        // stored one goes into the change set. Keys present only in storage are
                        // not visited.
                        if ( !view.verifyValue(k1, v1) ) {
                            hasChanged = true;
                            LOGGER.debug(MessageFormat.format("Changed (incremental). Key: {0}, type: {1}, strData: {2}, numData: {3}",k1,v1.getDataType(),v1.getStrData(),v1.getNumData( )));
                            incrementalProdEnv.put(k1,v1);  // Remember the modified value for sending it later
                        }
                    }
                }
                // One more check if there was no change but previously there was a pending opt-out hit
                if ( !hasChanged) {
                	LOGGER.debug(MessageFormat.format("Check pending opt-out. pendingOptOut = \'{0}\'",pendingOptOut)) ;
                    if ( !pendingOptOut.isEmpty()) {  // There was a pending opt-out hit plus we were in opt-out state...
                        // Example: pending "true" from a previous session and current "false"
                        // queue std-OptOut=false, so an opt-in is sent even when nothing else
                        // changed.
                        if ( currentOptOut.equals("false") && pendingOptOut.equals("true") ) {
                            hasChanged = true ;
                            incrementalProdEnv.put(ClientConstants.SAN_TAG_STANDARD_OPT_OUT_KEY,new EventData("false")) ;
                            LOGGER.debug("Changed (currently opt-in with a pending opt-out from previous session") ;
                        }
                    }
                }
            }
        } else {  // First change
            hasChanged = true;
            LOGGER.debug( "Changed (not registered)" );        
        }
        // Reached on a first registration or when storage holds no environment. With current
        // opt-out "true", the std-OptOut entry is queued and the mode flips to incremental, so
        // getProductEnv returns the change set unless the server changed.
        if ( hasChanged && !incremental ) {  // We would send full data (due to missing registration or new/empty PE data)
        	if ( currentOptOut.equals("true") ) {  // Also record the current opt-out state as an incremental change
        		incrementalProdEnv.put(ClientConstants.SAN_TAG_STANDARD_OPT_OUT_KEY, new EventData("true")) ;
        		incremental = true ;
        	}
        }
        LOGGER.debug(MessageFormat.format("({0}, {1}, {2}): {3}, incremental: {4} ", this.name, this.version, this.platform, hasChanged ? "changed" : "unchanged", incremental ));
        return hasChanged;
    }
    
    /**
     * Reads the product record and updates isRegistered and, when stored, lastServer. Returns the
     * string-typed PendingStdOptOut value, or an empty string when it is absent or not a string.
     */
    String readProductInfoFromPS( final PersistentStorage ps ) {
        final PersistentStorage.ProductView pv = ps.getProductView(this.name, this.version, this.platform);
        isRegistered = pv.productRegistered( ) ;
        EventData data = pv.getValue(ClientConstants.PRODUCT_LAST_SERVER) ;
        if (data != null) {
            lastServer = data.getStrData();
        }
        
        String pendingOptOut = "";
        data = pv.getValue(ClientConstants.PRODUCT_PENDING_STANDARD_OPT_OUT_KEY) ;  // Pending opt-out status left by a previous session
        if ( data != null ) {
        	if ( data.getDataType() == EventDataType.EVNT_DATA_TYPE_STR ) {
        		pendingOptOut = data.getStrData();
        	}
        }
        return pendingOptOut;
    }
    
    /**
     * Marks the product registered both in storage and in memory, so the next hasChanged compares
     * values instead of forcing a full send.
     */
    void setRegistered( final PersistentStorage ps ) {
        final PersistentStorage.ProductView pv = ps.getProductView(this.name, this.version, this.platform);
        pv.setProductRegistered( ) ;
        isRegistered = true;
    }

    /**
     * Adds stored values only for keys missing in memory, so in-memory values win; e.g. memory
     * {a=1} and storage {a=0, b=2} give {a=1, b=2}.
     */
    void mergePersistedData(PersistentStorage ps) {
        PersistentStorage.ProductEnvView view = ps.getProductEnvView(this.name, this.version, this.platform);
        List<String> psKeys = view.getProductEnvironmentKeys();                
        LOGGER.debug("Merging with PS data...");        
        for (String k : psKeys) {
            LOGGER.debug( MessageFormat.format("({0}, {1}, {2}): existing PS: {3}={4}",this.name, this.version, this.platform, k, view.getValue(k)));
            if (!productEnv.containsKey(k)) {
                productEnv.put(k, view.getValue(k));
            }
        }
    }

    /**
     * Writes the server and the whole environment to storage, replacing the stored set. It then
     * switches to incremental mode with an empty change set and clears the server-changed flag.
     */
    void persistProductInformation(PersistentStorage ps) {
        LOGGER.debug(MessageFormat.format("Persist info to PS ({0}, {1}, {2})",this.name, this.version, this.platform)) ;
        PersistentStorage.ProductView pv = ps.getProductView(this.name, this.version, this.platform);
        pv.setValue(ClientConstants.PRODUCT_LAST_SERVER, this.lastServer);
        // Blanking the pending opt-out here keeps a later session's hasChanged from replaying it.
        if ( !pendingOptOutStatusCleared ) {  // cleanup may be needed
        	pv.setValue(ClientConstants.PRODUCT_PENDING_STANDARD_OPT_OUT_KEY, "");
        	pendingOptOutStatusCleared = true ;
        }
             
        PersistentStorage.ProductEnvView view = ps.getProductEnvView(this.name, this.version, this.platform);
        if (this.productEnv != null) {
            // The stored set is cleared first, so keys removed in memory do not survive in
            // storage.
            view.clear();
            LOGGER.debug( MessageFormat.format("Persist ProdEnv to PS: {0}",this.productEnv )) ;
            for (Map.Entry<String, EventData> entry : this.productEnv.entrySet()) {
                view.setValue(entry.getKey(), entry.getValue());
            }
            incremental = true ;  // Later changes are collected incrementally
        }
        incrementalProdEnv.clear();
        serverChanged = false;
    }
    
    void persistPendingOptOutStatus(PersistentStorage ps) {
        final PersistentStorage.ProductView pv = ps.getProductView(this.name, this.version, this.platform);
        // A later session's hasChanged compares this pending value with its own current opt-out.
        pv.setValue(ClientConstants.PRODUCT_PENDING_STANDARD_OPT_OUT_KEY, currentOptOut);  // Remember the current opt-out status as pending
        pendingOptOutStatusCleared = false ;  // Positive flag as we possibly modified the PS data
        LOGGER.debug( MessageFormat.format("ProductInfo: Persisted pending opt-out = \'{0}\'",currentOptOut) ) ;
    }
    
    void clearPendingOptOutStatus(PersistentStorage ps) {
        final PersistentStorage.ProductView pv = ps.getProductView(this.name, this.version, this.platform);
        pv.setValue(ClientConstants.PRODUCT_PENDING_STANDARD_OPT_OUT_KEY, ""); 
        pendingOptOutStatusCleared = true ;  // No pending status left in PS
        LOGGER.debug("ProductInfo: Cleared pending opt-out") ;
    }
    
    boolean isPendingOptOutStatusCleared() {
        return pendingOptOutStatusCleared ;
    }


    /**
     * Returns false and changes nothing when an equal value is already present; otherwise it
     * stores the value and, in incremental mode, also queues it as a change.
     */
    boolean updateProductEnv(String key, EventData val) {
        final EventData data = productEnv.get(key);
        // If the value exists in the map and it's equal then ignore the update
        if (data != null && data.equals(val)) {
            return false;
        }
        this.productEnv.put(key, val);
        if (this.incremental) {
            this.incrementalProdEnv.put(key, val);
        }
        return true;
    }

    boolean updateProductEnv(String key, boolean isMap, Map<String, EventData> data ) {
        // Replaces the group of flat entries under key with the items in data.
        final boolean status = updateListOrMap( key, isMap, productEnv, data, true, incremental, incrementalProdEnv  ) ;
        // Removals leave no entry in the change set, so a removal-only update opens storage itself
        // and rewrites the whole stored environment at once.
        if ( eraseOnly ) {
        	PersistentStorage ps = new PersistentStorage();
        	ps.open(true) ;
        	PersistentStorage.ProductEnvView view = ps.getProductEnvView(this.name, this.version, this.platform);
        	if (this.productEnv != null) {
        		view.clear();
        		LOGGER.debug(MessageFormat.format("Persist ProdEnv to PS: {0}",this.productEnv )) ;
        		for (Map.Entry<String, EventData> entry : this.productEnv.entrySet()) {
        			view.setValue(entry.getKey(), entry.getValue());
        		}
        	}
        	ps.close(true) ;
        	eraseOnly = false ;
        }
        return status ;
    }
    
    // When elements were only erased (nothing added), eraseOnly is set so that the caller persists the reduced data.
    static boolean updateListOrMap( String key, boolean isMap, 
            final Map<String, EventData> currMap, final Map<String, EventData> newMap, 
            boolean afterInit, boolean incrementalMode, final Map<String, EventData> incrementalMap ) {
        // Group items are stored flat as key, then '.' for a map or ':' for a list, then the item
        // name. Returns true when any item was added or changed and false otherwise.
        final LinkedList<String> currKeys = new LinkedList<>() ;
        final int keyLen = key.length( ) ;
        boolean added = false ;
        boolean erased = false ;
        for ( String s : currMap.keySet() ) {  // Retrieve all map elements of this key
            // Both separators match, so the group is found in either form; the length test keeps
            // charAt in range and excludes the bare key itself.
            if ( s.length() > keyLen && s.startsWith(key) ) {
                if ( s.charAt(keyLen) == '.' || s.charAt(keyLen) == ':' ) {
                    currKeys.add(s) ;
                }
            }
        }
        if ( currKeys.size() != newMap.size() ) {  // Obviously data changed
            LOGGER.trace(MessageFormat.format("Sizes differ: Current: {0}, New: {1}",currKeys.size(),newMap.size())) ;
        }
        for ( Iterator<String> iter = currKeys.iterator() ; iter.hasNext(); ) {  // Erase elements not part of the new map
            final String s = iter.next() ;
            // Drops the key and its one-character separator to get the item name as used in
            // newMap.
            final String t = s.substring(keyLen + 1 ) ;
            if ( !newMap.containsKey(s.substring(keyLen + 1 ) ) ) {
                currMap.remove(s) ;
                erased = true ;
                LOGGER.trace(MessageFormat.format("Removed {0} ({1})", s, t) ) ;
                if ( afterInit && incrementalMode) {
                    incrementalMap.remove(s) ;
                }
            }
        }
        for ( String s : newMap.keySet() ) {  // Go through all elements in the new map
            final String itemKey = key+ ( isMap ? '.' : ':' ) +s ;
            // An item is written when its flat key is new or its stored value differs.
            if ( !currKeys.contains(itemKey) || !currMap.get(itemKey).equals(newMap.get(s) ) ) {
                currMap.put(itemKey,newMap.get(s)) ;
                added = true ;
                LOGGER.trace(MessageFormat.format("Changed of key {0}", itemKey)) ;
                if ( afterInit && incrementalMode) {  // For incremental updates, also remember the last set of values
                    incrementalMap.put(itemKey,newMap.get(s)) ;
                }
            }
        }
        // Example: key langs in list form, current {langs:en=X, langs:de=Y}, new {en=X, fr=Z}.
        // langs:de is removed, langs:en is kept and langs:fr is added, so the result is true. With
        // new {en=X} alone the result is false, and eraseOnly is set when afterInit.
        if ( added ) return true ;
        if ( afterInit && erased ) eraseOnly = true ;
        return false ;
    }
        

}
