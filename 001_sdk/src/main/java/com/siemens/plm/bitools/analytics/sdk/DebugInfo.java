/*
 * Holds process-wide diagnostic counters and timings for the analytics SDK in one lazily created
 * instance. Other classes in the package update the package-private fields directly, for example
 * findServerUrl writing serverRule. The counters are plain ints and this class adds no
 * synchronization around them. clear resets every counter and timing to zero without replacing the
 * instance, so references obtained earlier stay valid.
 */
package com.siemens.plm.bitools.analytics.sdk;

class DebugInfo
{
    /**
     * Codes stored in serverRule, numbered in the order findServerUrl tries its sources:
     * RULE_APPLICATION has the highest priority and RULE_EXTERNAL is the final fallback. A value
     * of 0 means no rule has been recorded since creation or the last clear.
     */
    static final int RULE_APPLICATION  = 1;
    static final int RULE_ENV_VAR      = 2;
    static final int RULE_CONFIG       = 3;
    static final int RULE_DEVELOPMENT  = 4;
    static final int RULE_INTERNAL     = 5;
    static final int RULE_EXTERNAL     = 6;
    
    //General information
    int numPlaceEvent        = 0;     //Count of place + errors
    int numEventEvent        = 0;     //Count of events + command
    int numBlobEvent         = 0;     //Count of blob events
    int numSuspend           = 0;     //Count of suspend calls
    int numResume            = 0;     //Count of resume calls

    //Batch changed
    int clientChanged        = 0;     //Number of client context changes
    int productChanged       = 0;     //Number of product context changes
    
    //Batch sending information
    int numEarlySend         = 0;     //Number of early sends
    int numIntervalSend      = 0;     //Number of interval sends
    int numFlushTime         = 0;     //Number of flush by time
    int numFlushFull         = 0;     //Number of flush by full signal
    
    //Aging information
    int numConfigGet         = 0;     //Number of config gets
    int numConfigSave        = 0;     //Number of config saves
    int serverRule           = 0;     //Rule used to find the server URL
    
    //Sending information
    int numRecordSent        = 0;     //Number of record sent successully
    int numConnect           = 0;     //Number of connect calls
    
    //Cache
    int numCacheFileStale    = 0;     //Number of cache files delete for stale
    int numCacheFileLost     = 0;     //Number of cache files deleted for counting mismatch 
    int numCacheBytesWrite   = 0;     //Number of bytes written to cache
    int numCacheBytesRead    = 0;     //Number of bytes read from cache
    int numCacheFailure      = 0;     //Number of cache flile failures

    //Data sending
    int numBytesSent         = 0;     //Tally of send request bytes
    int numHttpTimeout       = 0;     //Number of HTTP timeouts
    int numHttpConnectFailure= 0;     //HTTP Connection failures
    int numHttpSendFailure   = 0;     //HTTP send request failure
    int numHttpGetFailure    = 0;     //HTTP get response failure

    //Timing information
    double minSendTime       = 0.0;   //Minimum time to send data
    double maxSendTime       = 0.0;   //Maximum time to send data    
    double allSendTime       = 0.0;   //All time to send data
    double minConnectTime    = 0.0;   //Minimum time to connect
    double maxConnectTime    = 0.0;   //Maximum time to connect    
    double allConnectTime    = 0.0;   //All time to connect

    /**
     * Shared instance; created on the first getInstance call and never replaced after that.
     */
    private static DebugInfo instance = null;

    /**
     * Creates the instance on first use; every later call returns that same object.
     */
    public static DebugInfo getInstance()
    {
        if (instance == null)
        {
            instance = new DebugInfo();
        }

        return instance;
    }

    /**
     * Zeroes every counter, the recorded server rule and all six timing values, so totals restart
     * from an empty baseline while the singleton object itself is kept.
     */
    void clear()
    {
        //Clear cumulative stats
        numPlaceEvent    = 0;
        numEventEvent    = 0;
        numBlobEvent     = 0;
        numSuspend       = 0;
        numResume        = 0;
        clientChanged    = 0;
        productChanged   = 0;
        numEarlySend     = 0;
        numIntervalSend  = 0;
        numFlushTime     = 0;
        numFlushFull     = 0;
        numConfigGet     = 0;
        numConfigSave    = 0;
        // serverRule is reset too, so it reads 0 until findServerUrl runs again.
        serverRule       = 0;
        numRecordSent    = 0;
        numConnect       = 0;
        
        //Remove accumulated information
        numCacheFileStale        = 0;
        numCacheFileLost         = 0;
        numCacheFailure          = 0;
        numCacheBytesWrite       = 0;
        numCacheBytesRead        = 0;
        numHttpTimeout           = 0;
        numHttpConnectFailure    = 0;
        numHttpSendFailure       = 0;
        numHttpGetFailure        = 0;
        numBytesSent             = 0;
        
        minSendTime    = 0.0;
        maxSendTime    = 0.0;
        allSendTime    = 0.0;
        minConnectTime = 0.0;
        maxConnectTime = 0.0;
        allConnectTime = 0.0;
    }
}
