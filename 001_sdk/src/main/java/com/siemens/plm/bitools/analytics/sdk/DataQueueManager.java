package com.siemens.plm.bitools.analytics.sdk;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This file contains the implementation of the DataQueueManager class.  It is
 * responsible for all data buffering, queuing and flushing. Other threads only
 * post to-do items to the DQM and may wait for it to complete a task. The basic 
 * work loop is to get a list of to-do items and process each one. Then the
 * records are collected. It is checked to see if sufficient data is collected to
 * be ready to be sent. If so, the sending is done.  When the event and record
 * processing are done, the memory cache is flushed to persistent cache if 
 * required or a timer to flush expires. The list of timers are checked and the 
 * outer processing loop waits on the event queue for the smallest timeout.
 */

/**
 * Class DataQueueManager handles the processing of events, building JSON 
 * records, moving data items to caches and persistent storage.
 * @private
 */
final class DataQueueManager extends Thread 
{
    private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");
    private static DebugInfo debugInfo = DebugInfo.getInstance();
    /**
     * Time constants are in seconds; ONE_DAY is 86400, and dividing a seconds timestamp by it
     * gives the day number stored for access tracking.
     */
    private static final long ONE_HOUR = 3600L;
    private static final long ONE_DAY = ONE_HOUR * 24L;
    /**
     * Unbounded hand-off queue from caller threads to this thread; outside requests reach the
     * buffers below only through it, so only this thread changes them.
     */
    private BlockingQueue<ToDoItem> eventQueue;
    private DataSender dataSender;
    private ConfigManager configManager;
    private ConfigLoader configLoader;
    private Endpoint endpoint;
    private Product product;
    private ClientInformation client;
    private Session defaultSession;
    /**
     * A true value at startup makes run delete all cache files, and client data is left out of
     * records while it holds; the enable and disable items recompute it from enableDataMap.
     */
    private boolean optOut;
    private Map<String, Boolean> enableDataMap;
    private boolean checksumData;
    private boolean productChanged;
    private boolean clientChanged;
    private boolean appStatusChanged;
    private boolean prodInfoPersisted;
    /**
     * suspended blocks sending in collectRecords; suspendForTerm also stops the memory flushes in
     * processData; DO_TERM clears both.
     */
    private boolean suspended;
    private boolean terminating;
    private boolean suspendForTerm;
    /**
     * Consecutive send failures; it scales the backoff in markServerDead and, while non-zero,
     * stops checkSendThreshold from forcing an early send.
     */
    private int failureCount;
    /**
     * Set by the server's disabled setting or by the event rate limits; once set, events are
     * dropped, no records are built and sendToServer refuses to send.
     */
    private boolean disabled;
    private boolean noPlaces;
    private boolean lostData;
    /**
     * Absolute deadline in seconds set by terminate; 0 means no deadline, otherwise sends are
     * cancelled once it is reached.
     */
    private long terminationTime;
    private String gateway;
    /**
     * Result handed back to commit: 0 when the send succeeded, 1 when it failed, 2 when some data
     * could not be written to the cache.
     */
    private Integer commitStatus;
    /**
     * Static, so it is shared by all instances and reflects whichever DataQueueManager thread last
     * started or ended.
     */
    private static boolean isRunning;
    private CacheManager cacheManager;
    /**
     * A value of -1 means the caller did not set it; configureSettings then replaces it with the
     * server setting or its default.
     */
    private int maxCacheFileCount;
    private int maxMemorySize;
    private int maxRecordSize;
    private String customerID = "";
    private String userID = "";
    private String userEmail = "";
    private String userLocation = "";
    private String productContext = "";
    private String productComponent = "";
    private boolean hasPII = false;
    private ToDoItem pendingPIITodoItem = null;
    private String rsaPublicKey = "";
    private boolean  enablePersistentInterval;    // Persistent interval enabled
    /**
     * Seconds between sends; a negative value makes collectRecords and processTermination never
     * send.
     */
    private int sendInterval;
    private int sendThreshold;
    private int pauseInterval;
    /**
     * Set when memory plus cache reaches sendThreshold or cached data is due at startup; it lets
     * collectRecords send regardless of waitTime and pauseTime, and a successful send clears it.
     */
    boolean beyondThreshold;
    private int memoryFlushInterval;
    /**
     * Absolute flush deadline in seconds, 0 when off; on expiry checkTimers raises
     * memoryFlushFlag, which processData consumes by writing memory records to the cache unless a
     * send happens first.
     */
    private long memoryFlushTime;
    private boolean memoryFlushFlag;
    private int terminateTimeout;
    /**
     * Static backoff parameters shared by all instances and overwritten from configuration in
     * configureSettings.
     */
    private static int resendInterval = ClientConstants.DEFAULT_RESEND_TIME;
    private static int resendDelta = ClientConstants.DEFAULT_RESEND_DELTA;
    /**
     * Absolute times in seconds with 0 meaning off: waitTime holds back the next send, pauseTime
     * delays the first record after events start arriving.
     */
    private long waitTime;
    private long pauseTime;
    /**
     * 0 means no limit; otherwise processEventItem sets disabled when the running count reaches
     * the limit.
     */
    private int maxEventPerMinute;
    private int maxEventPerHour;
    // For event limiting:
    private int eventsThisMinute;
    private int eventsThisHour;
    private int indexThisMinute;
    /**
     * Ring of 60 slots indexed by minute of the hour, used by updateEventRate to remove counts
     * older than an hour from eventsThisHour.
     */
    private int []eventsEachMinute = new int[60];
    private int recordHeaderSize;
    /**
     * Estimated JSON bytes of events still in eventList; processEventList compares it, plus the
     * header, with maxRecordSize to decide whether a full record can be built early.
     */
    private int totalEventSize;
    /**
     * Bytes held by built records in recordList; raised when records are built, pushed or loaded
     * from cache and lowered when they are sent, pulled or flushed.
     */
    private int totalMemoryUsed;
    /**
     * eventList holds accepted event items not yet turned into JSON, recordList holds built
     * records in send order; both are worked on from the DQM thread's loop.
     */
    List<ToDoItem> eventList;
    List<JsonRecord> recordList;
    /**
     * Lock and condition used together with completed to hand a result back to one waiting caller
     * thread.
     */
    private Lock lock;
    private Condition workDone;
    /**
     * Set false by the caller before submitting and true by postCompletion; checking it under the
     * lock lets a waiter skip the wait when the completion already arrived.
     */
    private boolean completed = false;
    /**
     * Makes loadConfigPermissions queue its item at most once per instance.
     */
    private boolean permissionsLoaded = false;


    /**
     * Hand-off slots for pushData and pullData: the caller fills or reads them around a blocking
     * wait while this thread reads or fills them in the matching to-do handler.
     */
    private JsonRecord pushRecord = null;
    private JsonRecord pullRecord = null;

    /**
     * Component of the record being built; an event with a different component name or version
     * starts a new record.
     */
    private String componentName = "";
    private String componentVersion = "";

    /**
     * Day numbers (seconds divided by ONE_DAY), 0 until read from storage.
     */
    private long lastServerAccessTime = 0;
    private long lastActiveTime = 0;
    /**
     * Milliseconds waitForCompletion sleeps before taking the lock.
     */
    private long waitDelay = 0;
    /**
     * Length of each session's place and command history; 0 or less turns the history off.
     */
    private int maxLastPlaceOrCmdCnt = ClientConstants.MAX_LAST_PLACE_OR_COMMAND_COUNT;
    /**
     * Per-session FIFO histories keyed by the session's string form, filled by saveList and copied
     * into error events.
     */
    private Map<String, Queue<String>> lastPlacesMap = new HashMap<>();
    private Map<String, Queue<String>> lastCommandsMap = new HashMap<>();
    /**
     * Created on the first DO_SESSION_START; maps a session string to the session data attached to
     * that session's record lines.
     */
    private Map<String, SessionData> sessDataTable = null;

    /**
     * Create a DQM.
     * @param gateway Gateway URL or null://
     * @param sender Data sender
     * @param productName Integration name
     * @param productVersion Integration version
     * @param productEnv Checkout data
     * @param optOut Optout flag
     * @param enableDataMap Map of data that are enabled
     * @param checksumData Checksum flag (true/false)
     */
    DataQueueManager(String gateway, DataSender sender, String productName,
            String productVersion, Map<String, EventData> productEnv,
            boolean optOut, Map<String, Boolean> enableDataMap, boolean checksumData)
            throws AnalyticsException
    {
        // All fields are reset before the arguments are applied; the -1 values mean not set and
        // are replaced from configuration when run calls configureSettings.
        eventQueue = new LinkedBlockingQueue<ToDoItem>();
        configManager = null;
        configLoader = null;
        endpoint = new Endpoint();
        client = new ClientInformation();
        defaultSession = Analytics.SAN_DEFAULT_SESSION;
        this.optOut = false;
        productChanged = false;
        clientChanged = false;
        appStatusChanged = false;
        prodInfoPersisted = false;
        suspended = false;
        terminating = false;
        suspendForTerm = false;
        failureCount = 0;
        disabled = false;
        noPlaces = false;
        lostData = false;
        terminationTime = 0L;
        this.gateway = null;
        commitStatus = 0;
        cacheManager = null;
        maxCacheFileCount = -1;
        maxMemorySize     = -1;
        maxRecordSize     = -1;
        enablePersistentInterval = false; // Disable persistent interval by default
        sendInterval = ClientConstants.DEFAULT_SEND_INTERVAL;
        sendThreshold = -1;
        pauseInterval = -1;
        beyondThreshold = false;
        memoryFlushInterval = -1;
        memoryFlushTime = 0L;
        memoryFlushFlag = false;
        terminateTimeout = -1;
        waitTime = 0L;
        pauseTime = 0L;
        maxEventPerMinute = 0;   // 0 means unlimited
        maxEventPerHour = 0;
        // For event limiting:
        eventsThisMinute = 0;
        eventsThisHour = 0;
        indexThisMinute = 0;
        recordHeaderSize = 0;
        totalEventSize = 0;
        totalMemoryUsed = 0;
        eventList = new LinkedList<ToDoItem>();
        recordList = new LinkedList<JsonRecord>();
    
        this.gateway = gateway;
        this.dataSender = sender;
        this.optOut = optOut;
        this.enableDataMap = enableDataMap;
        this.checksumData = checksumData;
        configManager = new ConfigManager(productName, productVersion, AnalyticsConstants.TOOLKIT_PLATFORM);
        product = new Product(productName, productVersion, productEnv);

        // Size estimates are prepared before the thread starts, so record sizing on the new thread
        // can use them.
        JsonRecordUtil.estimateEventHeaderSize();
        JsonRecordUtil.estimateSessionEnvJsonSize();
        
        // The lock and condition must exist before start, since the new thread can post
        // completions as soon as it runs.
        lock = new ReentrantLock();
        workDone = lock.newCondition();
        // The data processing thread is started by Analytics.init once it has set the overrides
        // that run reads.
    }

    void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * Stores the address and location encrypted later by processPIIEvent; an empty location keeps
     * the previous one, so it cannot be cleared here.
     */
    void setUserPII(String email, String location) {
        this.userEmail = email;
        if (!location.isEmpty()) {
            this.userLocation = location;
        }
        if (!hasPII)
            hasPII = true;
    }

    void setProductComponent(String prodComponent) {
        this.productComponent = prodComponent;
    }

    void setProductContext(String prodContext) {
        this.productContext = prodContext;
    }


    /**
     * Set maximum record size.
     * @param maxRecordSize Maximum size of a JSON record
     */
    void setMaxRecordSize(int maxRecordSize)
    {
        this.maxRecordSize = maxRecordSize;
    }
    
    /**
     * Set the maximum allowed cache file count. 
     * @param maxCacheFileCount Number of cache files allowed
     */
    void setMaxCacheFileCount(int maxCacheFileCount)
    {
        this.maxCacheFileCount = maxCacheFileCount;
    }
    
    /**
     * Set the maximum allowed memory size. 
     * @param maxMemorySize Memory size
     */
    void setMaxMemorySize(int maxMemorySize)
    {
        this.maxMemorySize = maxMemorySize;
    }

    /**
     * Enable persistent interval.
     */
    void enablePersistentInterval()
    {
        this.enablePersistentInterval = true;
    }
        
    /**
     * Set the send interval time. 
     * @param sendInterval Send interval in seconds
     */
    void setSendInterval(int sendInterval)
    {
        this.sendInterval = sendInterval;
    }

    /**
     * Set send threshold.
     * @param sendThreshold Threshold in bytes (-1 means use the configured setting)
     */
    void setSendThreshold(int sendThreshold)
    {
        this.sendThreshold = sendThreshold;
    }

    /**
     * Set the data memory flush interval to move to cache.
     * @param memFlushInterval Memory flush interval in seconds
     */
    void setMemoryFlushInterval(int memFlushInterval)
    {
        this.memoryFlushInterval = memFlushInterval;
    }

    /**
     * Set the pause interval in seconds. This is when SAN initially launches
     * to collect data for a while, before processing and sending. This will not
     * be done if one or more records were persisted.
     * @param pauseInterval Pause interval in seconds
     */
    void setPauseInterval(int pauseInterval)
    {
        this.pauseInterval = pauseInterval;
    }

    void setWaitDelay(long waitDelay)
    {
        this.waitDelay = waitDelay;
    }

    /**
     * A count of 0 or less disables the history in saveList and attachDataToErrorEvent.
     */
    void setMaxLastPlaceOrCmdCnt(int count) {
        maxLastPlaceOrCmdCnt = count;
    }

    /**
     * When true, submit drops values that are not mapped, and no $b or $e place events are queued
     * for sessions.
     */
    void setNoPlaces(boolean noPlaces) {
        this.noPlaces = noPlaces;
    }

    /**
     * Seconds that terminate and updateConfig wait; terminate raises values of 2 or less to 3, and
     * -1 is replaced from configuration.
     */
    void setTerminateTimeout(int count) {
        this.terminateTimeout = count;
    }

     /**
     * Gets the endpoint for this host.
     * @return Endpoint object
     */
    Endpoint getEndpoint()
    {
        // Queues a DO_SYNC and waits up to 30 seconds, so every item submitted earlier, and the
        // startup work in run that precedes the loop, is handled first; the endpoint is returned
        // even if the wait times out.
        LOGGER.debug("getEndpoint. Adding Sync...");
        // Cleared before submitting so that only this sync's completion, not an earlier one, ends
        // the wait.
        completed = false;
        submit(ToDoItem.ToDoCode.DO_SYNC, null);
        LOGGER.debug("getEndpoint. Waiting for completion...");
        waitForCompletion(30, TimeUnit.SECONDS);
        String ep = endpoint.retrieveEndpoint();
        LOGGER.debug("getEndpoint. Waiting done. endpoint: " + ep);
        return endpoint;
    }

    /**
     * Gets the lastServerAccessTime. This is the last day for which a data record was sent to server.
     * @return lastServerAccessTime
     */
    long getLastServerAccessTime()
    {
        // Same sync pattern as getEndpoint; the value returned is whatever this thread last loaded
        // or persisted.
        LOGGER.debug("getLastServerAccessTime. Adding Sync...");
        completed = false;
        submit(ToDoItem.ToDoCode.DO_SYNC, null);
        LOGGER.debug("getLastServerAccessTime. Waiting for completion...");
        waitForCompletion(30, TimeUnit.SECONDS);
        LOGGER.debug(MessageFormat.format("getLastServerAccessTime. Waiting done. lastServerAccessTime: {0}", lastServerAccessTime));
        return lastServerAccessTime;
    }
    
    /**
     * Queues DO_LOAD_PERMISSIONS without waiting; when it is handled the DQM thread itself blocks
     * in updateConfig up to terminateTimeout seconds for the config loader.
     */
    void loadConfigPermissions() {
        if (permissionsLoaded)
            return;
        
        LOGGER.debug("Loading permissions");
        submit(ToDoItem.ToDoCode.DO_LOAD_PERMISSIONS, null);
        permissionsLoaded = true;
    }

    long getLastActiveTime() {
        LOGGER.debug("getLastActiveTime. Adding Sync...");
        completed = false;
        submit(ToDoItem.ToDoCode.DO_SYNC, null);
        LOGGER.debug("getLastActiveTime. Waiting for completion...");
        waitForCompletion(30, TimeUnit.SECONDS);
        LOGGER.debug(MessageFormat.format("getLastActiveTime. Waiting done. lastActiveTime: {0}", lastActiveTime));
        return lastActiveTime;
    }
   
    /**
     * Do the waiting. Called by a submitting thread after queuing a to-do item
     * for which the DQM thread posts completion.
     * @param timeToWait Time to wait (negative means wait forever)
     * @param unit Time unit on which timeout is set
     */
    final void waitForCompletion(long timeToWait, TimeUnit unit)
    {
        // If the thread has ended no completion can come, so the wait is skipped.
        if (isAlive()) {
            // An interrupt during the delay is only logged and the wait continues.
            if (waitDelay > 0) {
                try {
                    LOGGER.debug(MessageFormat.format("waitForCompletion with waitDelay = {0} ms", waitDelay));
                    Thread.sleep(waitDelay);
                }
                catch (InterruptedException e) {
                    LOGGER.trace(MessageFormat.format("waitForCompletion with waitDelay = {0} ms got exception {1}", waitDelay, e));
                }
            }

            LOGGER.debug("waitForCompletion. Locking...");
            // completed is tested under the same lock postCompletion holds while setting it, so a
            // completion posted between submit and this point is not lost.
            lock.lock();
            if (!completed) {
                try {
                    if (timeToWait < 0) {
                        LOGGER.debug("waitForCompletion. Start infinite waiting...");
                        // A negative timeout waits until signalled.
                        workDone.await();
                    }
                    else {
                    LOGGER.debug("waitForCompletion. Start waiting for " + timeToWait);
                    // On timeout the method simply returns and callers read whatever state is
                    // current.
                    workDone.await(timeToWait, unit);                        
                    }
                    LOGGER.debug("waitForCompletion. Completion received");
                }
                catch(Exception e) {
                    LOGGER.warn("waitForCompletion. Exception while waiting for completion " + e);
                }
                finally {
                    lock.unlock();
                    LOGGER.debug("waitForCompletion. Unlocked.");
                }
            } else {
                lock.unlock();
                LOGGER.debug("waitForCompletion. 'completed' already set.");
            }
        } else {
            LOGGER.debug("Completion wait not done due to dead thread");
        }
    }

    /**
     * Post completion. Called by DQM thread to unlock the caller when sync, commit, pull data, or push data is done.
     */
    private void postCompletion() {
        LOGGER.debug("postCompletion. Locking...");
        // Sets completed and signals while holding the lock; signal wakes a single waiter, so each
        // completion releases at most one caller.
        lock.lock();
        completed = true;
        try {
            LOGGER.debug("postCompletion. Signaling...");
            workDone.signal();
            LOGGER.debug("postCompletion. Signaling done.");
        }
        finally {
            lock.unlock();
            LOGGER.debug("postCompletion. Unlocked.");
        }
    }

    /**
     * Commit all data.  The DQM moves all data from its list to a cache (if the
     * server is down) or to the server. It can block so it should be called on
     * a worker thread.
     * @return 0 if successful, 1 if failed send and 2 if lost data
     */
    final int commit()
    {
        // commitStatus is preset to 1 and then set by commitData on the DQM thread; the wait has
        // no limit, so the caller blocks until the commit is handled.
        completed = false;
        commitStatus = 1;
        submit(ToDoItem.ToDoCode.DO_COMMIT, null);
        waitForCompletion(-1, TimeUnit.SECONDS);
        return commitStatus;
    }
     
    /**
     * Pull data. The first pending JSON record is pulled from the DQM and
     * returned Base64 encoded.
     * @return Pulled data or null if none
     */
    final String pullData()
    {
        // pullRecord is cleared before queuing, so null after the wait means no record was found
        // in memory or cache.
        String result = null;
        completed = false;
        pullRecord = null;
        submit(ToDoItem.ToDoCode.DO_PULL_DATA, null);
        waitForCompletion(-1, TimeUnit.SECONDS);
        if (pullRecord != null) {
            // The raw record bytes are returned Base64 encoded; processPullData has already
            // removed the record from recordList.
            result = Base64.encodeBase64String(pullRecord.getData());
            pullRecord = null;
        }
        return result;
    }

    /**
     * Push data. The Base64 encoded record is added to the DQM's record list.
     * @param data Base64 encoded data
     */
    final void pushData(String data)
    {
        // Only Base64 text is accepted; anything else is logged, nothing is queued and the caller
        // does not wait.
        if (Base64.isBase64(data)) {
            completed = false;
            // The decoded record is parked in pushRecord, which the DO_PUSH_DATA handler appends
            // to recordList before signalling; it is cleared after the wait.
            pushRecord = new JsonRecord(Base64.decodeBase64(data));
            submit(ToDoItem.ToDoCode.DO_PUSH_DATA, null);
            waitForCompletion(-1, TimeUnit.SECONDS);
            pushRecord = null;
        } else {
            LOGGER.warn("Invalid push data");
        }
    }

    /**
     * Start a session with session data.
     * @param sess Session
     * @param sessData Session data
     */
    final void startSessionWithSessionData(Session sess, SessionData sessData)
    {
        // This place event only carries the session and its data; the DO_SESSION_START handler
        // stores the data in sessDataTable for later records of that session.
        AnalyticsEvent evnt = new AnalyticsEvent(Analytics.getInstance(), "NotUsed", sess, EventType.PLACE);
        evnt.setSessionData(sessData);
        
        // Offered directly rather than through submit, so noPlaces filtering does not apply, and
        // queued before the $b place so the session data is registered before that event is
        // recorded.
        eventQueue.offer(new ToDoItem(ToDoItem.ToDoCode.DO_SESSION_START, evnt));
        if (noPlaces == false) {
            AnalyticsEvent startEv = new AnalyticsEvent(Analytics.getInstance(), AnalyticsConstants.SAN_TAG_SESSION_START, sess, EventType.PLACE);
            eventQueue.offer(new ToDoItem(ToDoItem.ToDoCode.DO_EVENT, startEv));
        }
    }

    /**
     * Terminate the data queue manager thread. When this is called it'll write
     * out all cache data for later processing.
     */
    final void terminate()
    {
        if (isAlive()) {
 
            // An active default session gets a closing $e place queued before DO_TERM so it
            // reaches the final records; the default session is then reset so a later event opens
            // a new one.
            if (defaultSession.isValid()) {
                if (noPlaces == false) {
                    AnalyticsEvent evnt = new AnalyticsEvent(Analytics.getInstance(), AnalyticsConstants.SAN_TAG_SESSION_STOP, defaultSession, EventType.PLACE);
                    LOGGER.debug("Implied stop record. Session ID: " + defaultSession);
                    eventQueue.offer(new ToDoItem(ToDoItem.ToDoCode.DO_EVENT, evnt));
                }
                defaultSession = Analytics.SAN_DEFAULT_SESSION;
            }

            // Timeouts of 2 seconds or less become 3. Example: terminateTimeout 15 at time 1000
            // gives terminationTime 1015, after which sends are cancelled.
            if (terminateTimeout <= 2) {
                terminateTimeout = 3;
            }
            terminationTime = GeneralUtil.currentTimeSeconds() + terminateTimeout;
            LOGGER.debug("Submitting termination request. Termination time (secs) = " + terminationTime);
            submit(ToDoItem.ToDoCode.DO_TERM, null);
            if (this.isAlive()) {
                try {   
                        // Waits at most terminateTimeout seconds for run to finish its termination
                        // processing.
                        join(terminateTimeout*1000L);
                    }
                catch(InterruptedException e) {
                    LOGGER.debug("Exception caught waiting for thread to die: " + e);
                }
            }
            
            if (configLoader != null) {
                if (configLoader.isAlive()) {
                    try {   
                        // join(0) waits without limit for the config loader thread to end.
                        configLoader.join(0);
                    }
                    catch(InterruptedException e) {
                        LOGGER.debug("Exception caught waiting for configuration loader thread to die: " + e);
                    }
                }
            }
        }
    }  

    final Session generateSessionID() {
        return new Session();
    }

    /**
     * Submits an item in the queue for processing.
     * @param code Type of to-do item
     * @param value Event value data
     */
    final void submit(ToDoItem.ToDoCode code, AnalyticsValue value)
    {
        // Events without a valid session are moved into the default session, created on first
        // need; the implied $b place is queued before the event so the session start comes first
        // in the records.
        if ((code == ToDoItem.ToDoCode.DO_EVENT || code == ToDoItem.ToDoCode.DO_PII_EVENT)
            && value != null && value.getSession().isValid() == false) {
            
            if (defaultSession.isValid() == false) {
                defaultSession = new Session();
                if (noPlaces == false) {
                    AnalyticsEvent evnt = new AnalyticsEvent(Analytics.getInstance(), AnalyticsConstants.SAN_TAG_SESSION_START, defaultSession, EventType.PLACE);
                    LOGGER.debug("Implied start record. Session ID: " + defaultSession);
                    eventQueue.offer(new ToDoItem(ToDoItem.ToDoCode.DO_EVENT, evnt));
                }
            }
            value.setSession(defaultSession);
        }
        // With noPlaces set, only items without a value and values reporting isMapped are queued;
        // others are dropped without notice.
        if (noPlaces == false || value == null || value.isMapped()) {
            eventQueue.offer(new ToDoItem(code, value));
        }
    }


    /**
     * Adds an entry to place or command entries
     * 
     * @param command boolean to indicate a command
     * @param name Entry name
     * @param sessionID Session ID string
     */
    private void saveList(boolean command, String name, String sessionID) {

        // Empty names or session IDs are ignored.
        if (name.isEmpty() || sessionID.isEmpty())
            return;

        if (maxLastPlaceOrCmdCnt > 0) {

            LOGGER.trace(MessageFormat.format("saveList: {0}: {1}, sessID: {2}",
                    command ? "Command" : "Place", name, sessionID));

            Map<String, Queue<String>> tmpMap;
            if (command) {
                tmpMap = lastCommandsMap;
            } else {
                tmpMap = lastPlacesMap;
            }

            // A session without a queue gets a new one; a queue already holding
            // maxLastPlaceOrCmdCnt names drops its oldest first. Example: with a count of 10, a
            // session's 11th place evicts its first, keeping the latest 10.
            boolean newEntry = false;
            if (tmpMap.isEmpty()) {
                newEntry = true;
            } else {
                Queue<String> q = tmpMap.get(sessionID);
                if (q != null) {
                    if (q.size() == maxLastPlaceOrCmdCnt)
                        q.remove();
                    q.add(name);
                } else {
                    newEntry = true;
                }
            }
            if (newEntry) {
                Queue<String> q = new LinkedList<>();
                q.add(name);
                tmpMap.put(sessionID, q);
            }
        }
    }

    private void attachDataToErrorEvent(AnalyticsValue sanEvent) {
        
        if (maxLastPlaceOrCmdCnt >  0) {

            // Histories are looked up by the session string; a session with nothing saved adds no
            // property.
            String sessionID = sanEvent.getSession().toString();

            Queue<String> places = lastPlacesMap.get(sessionID);
            if (places != null) {
                EventData value = new EventData(EventDataType.EVNT_DATA_TYPE_STR_ARRAY);
                value.addStringArray(places);
                LOGGER.debug("Add Places to error event");
                // The queue is copied into a string-array EventData under the internal std-Place
                // property, and commands below under std-Cmd.
                sanEvent.addInternalProperty(ClientConstants.SAN_TAG_STD_PLACE, value);
            }

            Queue<String> commands = lastCommandsMap.get(sessionID);
            if (commands != null) {
                EventData value = new EventData(EventDataType.EVNT_DATA_TYPE_STR_ARRAY);
                value.addStringArray(commands);
                LOGGER.debug("Add Commands to error event");
                sanEvent.addInternalProperty(ClientConstants.SAN_TAG_STD_CMD, value);
            }
        }
    }
    
    /**
     * Adds an event data to the current record.
     * @param logger Logger object
     * @param item Data item
     */
    private final void addEventRecord(DataLogger logger, ToDoItem item)
    {
        AnalyticsValue sanEvent = item.getSanEvent();
        String timestamp = item.getTimestamp();
        String name = sanEvent.getName();
        Session session = sanEvent.getSession();
        SessionData sessData = null;
        // Session data is attached only if a DO_SESSION_START registered it for this session.
        if (sessDataTable != null) {
            sessData = sessDataTable.get(session.toString());
        }
        EventType type = sanEvent.getEventType();
        
        // Place events become session data lines; every other type is written as a map data line
        // together with the global session environment.
        if (type == EventType.PLACE) {
            debugInfo.numPlaceEvent++;
            logger.addSessionData(timestamp, session, name, sessData);
            
            // Add place to stack unless it's start or end event.
            if (!(name.equals(AnalyticsConstants.SAN_TAG_SESSION_START) || name.equals(AnalyticsConstants.SAN_TAG_SESSION_STOP) || name.equals(AnalyticsConstants.SAN_TAG_SESSION_IDLE))) {
                saveList(false, name, session.toString());
            }
        } else {
            debugInfo.numEventEvent++;

            // Error events get the session's recent places and commands before being serialised,
            // so the record shows what preceded the error.
            if (type == EventType.ERROR) {
                attachDataToErrorEvent(sanEvent);
            }

            logger.addMapData(timestamp, session, name, sanEvent.getData(), 
                Analytics.sessionEnv, sessData);

            // Add command name to the list of last commands
            if (type == EventType.COMMAND) {
                EventData tmpVal = sanEvent.getValue(ClientConstants.SAN_TAG_STD_NAME);
                if (tmpVal != null) {
                    saveList(true, tmpVal.getStrData(), session.toString());
                }
            }
        }
    }

    /**
     * Adds the static data items to the current record.
     * @param logger Logger object
     * @return Needed space for the static data items
     */
    private final int beginData(DataLogger logger)
    {
        // Every record starts with the static product, endpoint, customer, user and context items;
        // the returned size starts from their estimate and grows with each optional block.
        logger.addStaticDataItems(product, endpoint.retrieveEndpoint(), customerID, userID, 
                                    productContext, productComponent);
        int size = JsonRecordUtil.getStaticDataJsonSize();
        
        LOGGER.debug(MessageFormat.format("DQM beginData: appStatusChanged: {0}, productChanged: {1}", appStatusChanged, productChanged));

        // Product and client data go only into the first record built after a change, because
        // appStatusChanged is cleared here; productChanged and clientChanged stay set until a
        // successful send persists them.
        if (appStatusChanged) {
            if (productChanged) {
                debugInfo.productChanged++;
                LOGGER.debug("beginData: Adding prod. env...");
                logger.addProductData(GeneralUtil.getCurrentTimeStamp(), product.getProductEnv(), product.isIncremental());
                size += JsonRecordUtil.getProductEnvJsonSize();
            }
            
            if (optOut == false && clientChanged) {
                debugInfo.clientChanged++;
                String stamp = GeneralUtil.getCurrentTimeStamp();
                logger.addClientDataItems(stamp, client);
                size += JsonRecordUtil.getClientDataJsonSize();
            }
            
            appStatusChanged = false;
        }

        return size;
    }
                
    /**
     * Loads the access timestamps and checks if the config day stamp has changed.
     * @param ps Persistent storage handler
     * @return True if the config day stamp was updated
     */
    private boolean loadTimestamp(PersistentStorage ps)
    {
        // Missing or non-numeric stored values read as 0.
        boolean dirty = false;
        
        PersistentStorage.ProductView pv = ps.getProductView(product.getName(), product.getVersion(), product.getPlatform());
        EventData serverAccess = pv.getValue(ClientConstants.PRODUCT_LAST_SERVER_ACCESS);      
        lastServerAccessTime = (serverAccess != null && serverAccess.getDataType() == EventDataType.EVNT_DATA_TYPE_NUM) ? (long)serverAccess.getNumData() : 0;
        EventData lastActive = pv.getValue(ClientConstants.PRODUCT_LAST_ACTIVE);
        lastActiveTime = (lastActive != null && lastActive.getDataType() == EventDataType.EVNT_DATA_TYPE_NUM) ? (long)lastActive.getNumData() : 0;
        LOGGER.debug(MessageFormat.format("loadTimestamp: lastServerAccessTime = {0}, lastActiveTime = {1}", lastServerAccessTime, lastActiveTime));
       
        // Day number is seconds divided by 86400; example: 172800 seconds gives day 2.
        long today = GeneralUtil.currentTimeSeconds() / ONE_DAY;
        EventData configAccess = pv.getValue(ClientConstants.PRODUCT_LAST_CONFIG_ACCESS);
        long stamp = (configAccess != null && configAccess.getDataType() == EventDataType.EVNT_DATA_TYPE_NUM) ? (long)configAccess.getNumData() : 0;
        LOGGER.trace(MessageFormat.format("loadTimestamp: Comparing config stamps. Old is {0} and today is {1}", stamp, today));
        // A stored config stamp that differs from today is replaced with today's day number and
        // the method returns true.
        if (stamp != today) {
            pv.setValue(ClientConstants.PRODUCT_LAST_CONFIG_ACCESS, new EventData(today));
            dirty = true;
        }
        
        return dirty;
    }
 
    /**
     * Checks if the application's status has changed. Loads all registry 
     * settings and starts loading the configuration from the server.
     */    
    private final void checkAppStatus()
    {        
        // Check for product, client and endpoint changes
        PersistentStorage ps = new PersistentStorage();
        // The first pass opens storage with false and only reads and compares; a second open with
        // true happens only when the endpoint must be written.
        ps.open(false);        
        productChanged = product.hasChanged(ps);               
        clientChanged = client.hasChanged(ps);
        boolean endpointChanged = endpoint.hasChanged(ps);

        // Stored settings must be loaded here before configureSettings reads them further down.
        configManager.loadSettings(ps);
        
        if (productChanged || clientChanged) {
            appStatusChanged = true;
        }

        LOGGER.debug(MessageFormat.format("App changed: {0} (prodEnv: {1}, cli: {2}, ep: {3})",
                                        appStatusChanged, productChanged, clientChanged, endpointChanged));

        product.mergePersistedData(ps);
        ps.close();
 
        // The endpoint is compared again after reopening in case it was already written, and
        // persisted only if still different.
        if (endpointChanged) {
            endpoint.retrieveEndpoint();
            ps.open(true);
            endpointChanged = endpoint.hasChanged(ps);
            if (endpointChanged) {
                endpoint.persistEndpoint(ps);
            } else {
                 LOGGER.debug("Endpoint found to be already updated");
            }
            ps.close();
        }
        
        configureSettings();

        // A gateway different from the last one recorded in product marks product and client as
        // changed so their information goes into the next record for the new server; skipped while
        // opted out.
        if (optOut == false && !gateway.equals(product.getLastServer())) {
            LOGGER.debug("Server changed. Saving it in product...");
            product.setLastServer(gateway);
            productChanged = true;   // Temporarily set changed to have product info sent to new server
            clientChanged = true;    //  Also client info
            appStatusChanged = true;
            LOGGER.debug("App changed. Sending product and client information due to server change");
        }

        // The stored access day stamps are loaded from the alternate file, which also records
        // today's config stamp.
        ps.openAlt(true);
        loadTimestamp(ps);
        ps.close();

        // dirty is always true here, so a ConfigLoader is created on every start; updateConfig and
        // processPIIEvent read its results later.
        boolean dirty = true;
        if (dirty) {
            LOGGER.debug("Config stamp update. Starting loader");            
            debugInfo.numConfigGet++;
            configLoader = new ConfigLoader(product.getName(), product.getVersion(), AnalyticsConstants.TOOLKIT_PLATFORM);
        } else {
            LOGGER.debug("Config stamp unchanged");
        }
    }

    /**
     * Configure all of the settings now that the configuration is read
     */
    private final void configureSettings() {
            
            // Each -1 value is taken from configuration with the default shown; values set by the
            // caller are kept.
            if (memoryFlushInterval == -1) {
                memoryFlushInterval = configManager.getSetting(ClientConstants.SETTING_FLUSH_TIME, ClientConstants.DEFAULT_FLUSH_TIME); // 6 minutes in seconds
            }
            if (pauseInterval == -1) {
                pauseInterval = configManager.getSetting(ClientConstants.SETTING_PAUSE_TIME, ClientConstants.DEFAULT_PAUSE_TIME); // 1 second
            }
            //the number of files in the cache
            if (maxCacheFileCount == -1) {
                maxCacheFileCount = configManager.getSetting(ClientConstants.SETTING_CACHE_MAX_FILE_COUNT, ClientConstants.DEFAULT_CACHE_MAX_FILE_COUNT);
            }
            //the maximum total size of records kept in memory
            if (maxMemorySize == -1) {
                // Default 2097152 bytes of records may sit in memory before processData forces a
                // flush to cache.
                maxMemorySize = configManager.getSetting(ClientConstants.SETTING_MAX_MEMORY_SIZE, ClientConstants.DEFAULT_MAX_MEMORY_SIZE);
            }
            //the maximum JSON record size.
            if (maxRecordSize == -1) {
                // Default 511800 bytes caps one JSON record; the first event of a record is added
                // without this check.
                maxRecordSize = configManager.getSetting(ClientConstants.SETTING_RECORD_SIZE, ClientConstants.DEFAULT_RECORD_SIZE);
            }
            //the amount of pending data at which a send is done early
            if (sendThreshold == -1) {
                //1MB or 1048576bytes -> this is 50% of Max_Memory_Size(2097152)
                sendThreshold = configManager.getSetting(ClientConstants.SETTING_SEND_THRESHOLD, ClientConstants.DEFAULT_SEND_THRESHOLD);
            }
            //to know if we have too many events
            //0 means unlimited
            maxEventPerMinute = configManager.getSetting(ClientConstants.SETTING_EVENT_PER_MINUTE, ClientConstants.DEFAULT_EVENT_PER_MINUTE);
            //0 means unlimited
            maxEventPerHour   = configManager.getSetting(ClientConstants.SETTING_EVENT_PER_HOUR, ClientConstants.DEFAULT_EVENT_PER_HOUR);

            // Default 15 seconds, used by terminate and updateConfig.
            if (terminateTimeout == -1) {
                terminateTimeout = configManager.getSetting(ClientConstants.SETTING_TERMINATE_TIME, ClientConstants.DEFAULT_TERMINATE_TIME);
            }
            
            // Resend backoff and the event rate limits are always read from configuration,
            // replacing earlier values.
            resendInterval = configManager.getSetting(ClientConstants.SETTING_RESEND_TIME, ClientConstants.DEFAULT_RESEND_TIME);
            resendDelta    = configManager.getSetting(ClientConstants.SETTING_RESEND_DELTA, ClientConstants.DEFAULT_RESEND_DELTA);
            disabled = configManager.getSetting(ClientConstants.SETTING_DISABLED, 0) != 0;
            if (disabled) {
                LOGGER.debug("Disabled due to server setting");
                gateway = "null://";
            } else {
                gateway = DataSenderMapper.findServerUrl(gateway, ClientConstants.ENV_VAR_GATEWAY,
                                    configManager.getSetting(ClientConstants.SETTING_GATEWAY, ""),
                                    "https://gateway-qa.example/sangateway/",
                                    "https://gateway-staging.example/sangateway/",
                                    "https://gateway-onprem.example/sangateway/");
                dataSender = DataSenderMapper.findDataSender(gateway, dataSender);
            }
            
        LOGGER.info(MessageFormat.format(  "\n    ----------------------------------------\n"
                                        + "    ANALYTICS SDK VERSION:        {0}\n"
                                        + "    Product name:                 {1}\n"
                                        + "    Product version:              {2}\n"
                                        + "    Gateway URL:                  {3}\n"
                                        + "    ConfigServer URL:             {4}\n"
                                        + "    Persistent interval enabled:  {5}\n"
                                        + "    Send interval (seconds):      {6}\n"
                                        + "    Send threshold (bytes):       {7}\n"
                                        + "    Max cache files:              {8}\n"
                                        + "    Max memory size (bytes):      {9}\n"
                                        + "    Pause interval (seconds):     {10}\n"
                                        + "    Max record size (bytes):      {11}\n"
                                        + "    Max event size (bytes):       {12}\n"
                                        + "    ----------------------------------------\n",
                                        SDKVersion.get(),
                                        product.getName(), product.getVersion(), gateway,
                                        ConfigLoader.getConfigURL(), enablePersistentInterval,
                                        sendInterval, sendThreshold, maxCacheFileCount,
                                        maxMemorySize, pauseInterval, maxRecordSize,
                                        AnalyticsEvent.getMaxEventSize()));
        LOGGER.debug(MessageFormat.format("\nCustID: {0}, UserID: {1}, ProdCtx: {2}, ProdComp: {3}", customerID, userID, productContext, productComponent));

    }
    
    /**
     * This is the thread's main loop where all to-do items get processed. The
     * loop gets all to-do items from the thread's signal queue. Then the
     * operating loop is executed.
     */
    @Override
    public final void run()
    {
        // Order matters: checkAppStatus loads the configuration that sizes the CacheManager, and
        // header estimation needs the product and endpoint data it loads.
        isRunning = true;
		
        LOGGER.debug("run. Start DataQueueManager thread: " + Thread.currentThread().getName());
        
        checkAppStatus();                   // Check registry and app status
        client.showDebugInfo();

        String ep = endpoint.retrieveEndpoint();
        LOGGER.debug("Endpoint: " + ep);
               
        cacheManager = new CacheManager(product.getName(), 
                                        product.getVersion(),
                                        maxCacheFileCount, enablePersistentInterval);
        // Opt-out deletes every cache file and clears a pending opt-out status still held in
        // storage.
        if (optOut) {
            LOGGER.debug("In opt-out mode. Deleting cache...");
            cacheManager.deleteAllCacheFiles();
            
            if(product.isPendingOptOutStatusCleared() == false){
                LOGGER.debug("In opt-out mode with pending opt-out in PS. Clearing it...");
                clearPSPendingOptOutStatus();
            }
        }
        
        estimateHeaderSize();
        
        // If there's no cache and registry has changed, do pause
        if (appStatusChanged && cacheManager.getEstimatedCacheSize() == 0) {
            pauseTime = GeneralUtil.currentTimeSeconds() + pauseInterval;
        }
                
        // processData returns only after DO_TERM; processTermination then sends or caches what
        // remains.
        processData();                      // Main work loop
        processTermination();               // Send or cache remaining data
        
        JsonRecordUtil.resetSizes();

        LOGGER.debug("run. Stop DataQueueManager thread: " + Thread.currentThread().getName());

        isRunning = false;
    }
    
    /**
     * Keep track of the running state of the data queue manager thread
     * @return Whether this thread is running
     */    
    static final boolean isRunning() {
        return isRunning;
    }
    
    /**
     * Set the minimum delay before sending the next record set.
     * @param waitTimeSecs Wait time in seconds
     */
    final void setWaitTime(long waitTimeSecs)
    {
        LOGGER.trace(MessageFormat.format("setWaitTime: current waitTime = {0}, new waiTime = {1}", waitTime, waitTimeSecs));
        waitTime = waitTimeSecs;
    }
    
    /**
     * Update the rate of receiving events. Used to throttle a high rate of
     * incoming events which could block the SDK. The rates are computed every
     * minute.
     * @param now Current time in seconds
     */
    private void updateEventRate(long now)
    {
        // When the minute of the hour changes, the count of the minute that ended is stored in its
        // slot, and each slot after it up to the new minute is subtracted from eventsThisHour and
        // cleared. Example: index 5, new minute 7: slot 5 gets eventsThisMinute,
        // slots 6 and 7 are subtracted and zeroed, the index becomes 7 and eventsThisMinute
        // restarts at 0.
        int minute = (int)((now / 60) % 60);
        if (minute != indexThisMinute) {
            int i = indexThisMinute;
            eventsEachMinute[i] = eventsThisMinute;
    
            while (i != minute) {             // Remove any old events
                i = (i + 1) % 60;
                eventsThisHour -= eventsEachMinute[i];
                eventsEachMinute[i] = 0;
            }
            
            indexThisMinute = i;
            eventsThisMinute = 0;
        }
    }

    /**
     * Set the initial time to wait before sending data to server.
     */    
    private final void setInitialWaitTime()
    {
        long now = GeneralUtil.currentTimeSeconds();
        boolean sendNow = false;
        
        int estimatedCacheSize = cacheManager.getEstimatedCacheSize();
        // Existing cache means data is due: without a persistent interval it is sent at once; with
        // one, the send waits until the oldest cache file's timestamp plus sendInterval. Example:
        // oldest 1000, interval 300: at now 1200 waitTime becomes 1300, at now 1400 it sends at
        // once.
        if (estimatedCacheSize > 0) {       
            if (enablePersistentInterval) {
                // get the oldest cache file time stamp, it is the file name of the oldest/smallest cache file
                long oldestCacheTimestamp = cacheManager.getOldestCacheTimestamp();
                long persistentSendTime = oldestCacheTimestamp + sendInterval;
                if (persistentSendTime <= now) {
                    sendNow = true;
                    LOGGER.debug("setInitialWaitTime: persistent interval is over. Send now.");
                    debugInfo.numIntervalSend++;
                } else {
                    waitTime = persistentSendTime;  // updated waitTime
                    LOGGER.debug(MessageFormat.format("setInitialWaitTime: waitTime = {0} (oldest cache timestamp = {1}, sendInterval = {2}, now = {3}, remaining wait = {4} secs)",
                                    waitTime, oldestCacheTimestamp, sendInterval, now, persistentSendTime - now));
                }
            } else {
                LOGGER.debug("setInitialWaitTime: Existing cache without persistent interval. Send now.");
                sendNow = true;
            }
        } else {
            // With no cache, a persistent interval delays the first send by sendInterval;
            // otherwise sending may start at once, still subject to the pause timer.
            if (enablePersistentInterval) {
                waitTime = now + sendInterval; // do not send now .. wait for sendInterval
                LOGGER.debug("setInitialWaitTime: Persistent interval enabled. No cache. waitTime = " + waitTime);
            }
            else {
                waitTime = 0L;              // Can send now
                memoryFlushTime = 0L;
                memoryFlushFlag = false;
                LOGGER.debug(MessageFormat.format("setInitialWaitTime: No persistent interval. No cache. waitTime = {0}, pauseTime = {1}, memoryFlushTime = {2}", waitTime, pauseTime, memoryFlushTime));
            }
        }
        // Sending now clears every timer and sets beyondThreshold so collectRecords allows a send
        // on the first pass.
        if (sendNow) {
            waitTime = 0L;
            pauseTime = 0L;
            beyondThreshold = true;
            memoryFlushTime = 0L;     
            memoryFlushFlag = false;  
        }
    }
        
    /**
     * Processes all data to be sent to the server.
     */
    private final void processData()
    {
        setInitialWaitTime();
        
        // endless loop
        while (true) {
            // try to get toDoItems from eventQueue
            long now = GeneralUtil.currentTimeSeconds();

            updateEventRate(now);
            
            // The timeout is computed before checkTimers clears expired timers; an expired timer
            // yields 0, so the poll returns at once and the expired state is acted on in this
            // pass.
            int timeout = computeTimeout(now);
            
            checkTimers(now);
            
            // wait/poll timeout seconds on the eventQueue to see if there's some toDoItem available for process
            List<ToDoItem> toDoList = getToDoList(timeout);
            // now is read again because the poll may have blocked for up to a day.
            now = GeneralUtil.currentTimeSeconds();

            // process all toDoItems existing in the eventQueue
            processToDoList(toDoList, now);

            // Termination leaves before collecting so processTermination does the final conversion
            // and send.
            if (terminating) {
                LOGGER.debug("Got terminating");
                break;
            }
            
            boolean canSend = collectRecords();
            
            if (canSend) {
                sendToServer();
            } else if (suspendForTerm == false) {
                if (memoryFlushFlag) {
                    LOGGER.debug("Flushing records to disk (memory flush timer expires)");
                    processEventList(true);
                    flushRecordListToCache();
                } else if (totalMemoryUsed > maxMemorySize) {          // Force flush
                    LOGGER.debug(MessageFormat.format("Flushing records to disk (memory full): total mem used = {0}, max mem sz = {1}", totalMemoryUsed, maxMemorySize));
                    debugInfo.numFlushFull++;
                    processEventList(true);
                    flushRecordListToCache();
                }
            }
        }
    }

    /**
     * Collect records if timing allows.
     * @return True if timing allows sending records
     */
    private boolean collectRecords()
    {
        boolean canSend;
        
        // Sending is allowed when not suspended, sendInterval is not negative, and either the
        // threshold was reached or both wait and pause timers are off; events are fully converted
        // when sending or flushing, otherwise only whole records are built.
        checkSendThreshold();           // See if a send should be done now
        
        canSend = suspended == false && sendInterval >= 0 && (beyondThreshold || (waitTime == 0 && pauseTime == 0));  
        processEventList(canSend || memoryFlushFlag);
        
        // Building records raises totalMemoryUsed, so the threshold is checked again; if it is now
        // crossed, the remaining events are converted for this send.
        if (beyondThreshold == false) {
            checkSendThreshold();
            canSend = suspended == false && sendInterval >= 0 && (beyondThreshold || (waitTime == 0 && pauseTime == 0));
            if (beyondThreshold) {
                processEventList(canSend || memoryFlushFlag);
            }
        }

        if (canSend && waitTime == 0) {
            LOGGER.debug("collectRecords: wait time is over. Can send now.");
            debugInfo.numIntervalSend++;
        }
                
        return canSend;
    }
    
    /**
     * Processes all remaining items before termination.
     */
    private final void processTermination()
    {
        LOGGER.debug("Processing termination");
        
        // A PII event still waiting for the public key gets one more attempt, which can block up
        // to three seconds.
        if (pendingPIITodoItem != null) {
            LOGGER.debug("Processing termination still has pendingPIITodoItem.");
            processPIIEvent(GeneralUtil.currentTimeSeconds());
        }

        processEventList(true);         // Force final conversion

        if (sendInterval >= 0) {  // if -1 .. do absolutely nothing
            // Without a persistent interval everything is sent; with one, data is sent only if the
            // interval has expired or memory plus cache reaches the threshold, otherwise it stays
            // for the cache write below.
            if (enablePersistentInterval == false) {
                LOGGER.debug("processTermination: Sending data to server.");
                sendToServer();
            } else {
                long now = GeneralUtil.currentTimeSeconds();
                LOGGER.debug(MessageFormat.format("processTermination: Persistent interval enabled. Now = {0}, waitTime = {1}", now, waitTime));
                if ((waitTime - now) <= 0)  // persist interval has expired
                {
                    LOGGER.debug("processTermination: Persistent interval is over. Sending data to server.");
                    debugInfo.numIntervalSend++;
                    sendToServer();
                }
                else  
                    if (checkSendThreshold() == true) {
                        LOGGER.debug("processTermination: Send threshold has been reached. Sending data to server.");
                        sendToServer();
                    }
            }
        }

        // Anything not sent, including records left by a failed send, is written to the cache.
        if (recordList.isEmpty()  == false) {        // Write all records to cache
            LOGGER.debug(MessageFormat.format("processTermination: writing {0} records to cache.", recordList.size()));
            flushRecordListToCache();
        }

        if (configLoader != null) {
            LOGGER.debug("processTermination: updating config...");
            updateConfig();
        }
        
        // If product information changed but no successful send persisted it, a pending opt-out
        // status is written to storage.
        if(productChanged == true && prodInfoPersisted == false){
            LOGGER.debug("processTermination: writing pending opt-out key to PS");
            PersistentStorage ps = new PersistentStorage();
            ps.open(true);
            product.persistPendingOptOutStatus(ps);
            ps.close(true);
        }

        persistLastActiveTime();
    }

    private final void updateConfig() {
        try {   
            LOGGER.debug("updateConfig: Joining the configLoader thread...");
            // Waits up to terminateTimeout seconds; if the loader is still running its results are
            // skipped this time.
            configLoader.join(terminateTimeout * 1000L);   // Wait up to the terminate timeout
        }
        catch(InterruptedException e) {
            LOGGER.debug("Exception caught waiting for thread to die: " + e);
        }

        LOGGER.debug("ConfigLoader thread returned. Alive: " + configLoader.isAlive());
        if (!configLoader.isAlive()) {
            String data = configLoader.getResults();
            // An empty result leaves all settings as they are.
            if (!data.isEmpty()) {
                Map<String, EventData> tbl = new HashMap<>();
                Map<String, EventPermission> evMap = new HashMap<>();
                Map<String, EventPermission> peMap = new HashMap<>();
                Map<String, LegalClassification> lcMap = new HashMap<>();
                List<String> names = new LinkedList<>();
                Boolean newSettings = false;
                Boolean oldSettings = false;
                
                // Both setting formats are parsed from the same data; the permissions are applied
                // to the running ConfigManager and the PersistentStorage backdoor tables before
                // change detection.
                configManager.parseSettings(tbl, names, data);
                configManager.parseNewSettings(evMap, peMap, lcMap, data);
                
                configManager.setEventPermissionData(evMap);
                configManager.setPEPermissionData(peMap);

                PersistentStorage.addBackdoorEventPermissionData(evMap);
                PersistentStorage.addBackdoorPEPermissionData(peMap);

                oldSettings = configManager.haveSettingsChanged(tbl, names);
                newSettings = configManager.haveNewSettingsChanged(evMap, peMap, lcMap);
                
                // Storage is opened for writing only when the old-style settings or the permission
                // data changed, and only the changed part is saved.
                if (oldSettings || newSettings) {
                    debugInfo.numConfigSave++;
                    PersistentStorage ps = new PersistentStorage();
                    ps.open(true);
                    if (oldSettings) {
                        configManager.saveSettings(ps, tbl, names);
                    }
                    if (newSettings) {
                        configManager.saveNewSettings(ps, evMap, peMap, lcMap);
                    }
                    ps.close();
                }
            }
        }
    }
    
    /** 
     * Sends the current records. 
     * @return True if records sent successfully
     */
    private final boolean sendToServer()
    {
        if (disabled) {
            // Not allowed to send
            return false;
        }

        // Returns true without connecting when neither memory nor cache holds records.
        if (recordList.isEmpty() == false || cacheManager.getEstimatedCacheSize() != 0) {
            
            // Don't send if we're too close to program's end
            if (terminationTime == 0 || GeneralUtil.currentTimeSeconds() < terminationTime) {
                // A send starts only with no deadline or before terminationTime.
                boolean status = send();

                // Success persists product and client changes and the access day, and schedules
                // the next send sendInterval seconds ahead, or 300 when sendInterval is 0; failure
                // starts the backoff in markServerDead.
                if (status) {
                    persistAppStatusChanges();
                    persistLastServerAccessTime();
                    waitTime = GeneralUtil.currentTimeSeconds() + (sendInterval > 0 ? sendInterval : ClientConstants.DEFAULT_SEND_INTERVAL);
                    beyondThreshold = false;
                    memoryFlushTime = 0;
                    failureCount = 0;  
                } else {
                    markServerDead();
                }
                // The pause and a raised flush flag are cleared either way; after a failure the
                // flush timer started by markServerDead takes over.
                pauseTime = 0;
                memoryFlushFlag = false;
                return status;
                
            } else {
                LOGGER.warn("Send canceled due to being too close to final termination");
                return false;
            }
        }
            
        return true;
    }
    
    /**
     * Handles the server connection and calling the data sender. Each record
     * is sent one at a time.
     * @return True if all records sent successfully
     */
    private boolean send()
    {
        LOGGER.debug("Connecting to server");
        debugInfo.numConnect++;
            
        boolean status = false;
            
        if (dataSender.connect()) {

            // With an empty recordList a trial send of no data probes the server before cached
            // records are loaded; a failed probe leaves the cache untouched.
            if (recordList.isEmpty() == false || dataSender.send(null, 0, false, false)) { // Do a trial send
                status = sendAllRecords();
            }
            else {
                status = false;
                LOGGER.debug("Trial send failed");
            }
        } else {
            status = false;
            LOGGER.debug("Send data to server: Server connection failed");
        }
        // The sender is disconnected whether or not connect and send succeeded.
        dataSender.disconnect();
        return status;
    }

    /**
     * For each record on the list, send it over.
     * @return True if all sent successfully
     */
    private boolean sendAllRecords()
    {
        long now;

        // Alternates between sending in-memory records one by one and loading the next cache file,
        // and finishes only when a cache read adds nothing.
        while (true) {
            if (recordList.isEmpty() == false) {
                if (terminationTime != 0) {
                    now = GeneralUtil.currentTimeSeconds();
                    if (now >= terminationTime) {
                        LOGGER.warn("Send canceled due to being too close to final termination");
                        return false;
                    } else {
                        // Near the deadline the connect timeout is cut to the seconds left, only
                        // when fewer than 10 remain. Example: deadline 1015 at now 1008 gives 7
                        // seconds.
                        int connectTimeout = (int)(terminationTime - now);
                        if (connectTimeout < ClientConstants.DEFAULT_CONNECT_TIMEOUT) {
                            dataSender.setConnectTimeout(connectTimeout);
                        }
                    }
                }

                // The first failure ends the whole send; unsent records stay in recordList, apart
                // from a failed PII record.
                if (sendRecord() == false) {
                    LOGGER.warn("Send of record to server failed");
                    return false;
                }
                debugInfo.numRecordSent++;
            } else {
                checkCache();
                if (recordList.isEmpty()) {
                    LOGGER.debug("All records sent to server. Disconnecting.");
                    return true;
                }
            }
        }
    }

    /**
     * Pass all records to the cache manager for persistence.
     */
    private final void flushRecordListToCache()
    {
        // The flush timer and flag are cleared even when memory is empty.
        memoryFlushTime = 0;
        memoryFlushFlag = false;
        if (recordList.isEmpty()  == false) {
            LOGGER.debug("Flushing records to cache");
            // A failed cache write sets lostData so later commits report 2; the records leave
            // memory either way.
            if (cacheManager.writeAllToCache(recordList) == false) {
                lostData = true;
            }
            recordList.clear();
            totalMemoryUsed = 0;
        }
    }
    
    /**
     * If the sender cannot work, the server is marked as dead. The waitTime and 
     * failureCount variables are updated to back off on repeated failures.
     */
    private final void markServerDead()
    {
        long now = GeneralUtil.currentTimeSeconds();
        // Backoff grows by resendDelta per earlier failure. Example with defaults 300 and 900:
        // first failure waits 300 seconds, second 1200, third 2100.
        waitTime = now + (failureCount * resendDelta) + resendInterval;
        // The flush timer is started only if not already running, so repeated failures do not keep
        // postponing the flush.
        if (memoryFlushTime == 0) {
            memoryFlushTime = now + memoryFlushInterval;
        }
        failureCount++;
        LOGGER.debug(MessageFormat.format("Server send failure #{0}. New waitTime = {1}. Memory flush time = {2}", failureCount, waitTime, memoryFlushTime));
    }
    
    /**
     * Check the timers and set the flags if one expires.
     * @param now Current time in seconds
     */
    private final void checkTimers(long now)
    {
        // An expired wait timer is cleared so sending can resume; an expired flush timer raises
        // the flush flag and also cancels the pause.
        if (waitTime != 0 && waitTime <= now) {
            LOGGER.debug("checkTimers: Wait time is over");
            waitTime = 0;
        }
        
        if (memoryFlushTime != 0 && memoryFlushTime <= now) {
            LOGGER.debug("checkTimers: Flush time is over");
            debugInfo.numFlushTime++;
            memoryFlushTime = 0;
            memoryFlushFlag = true;
            pauseTime = 0;              // Cancel pause
        }
        
        if (pauseTime != 0 && pauseTime <= now) {
            LOGGER.trace("checkTimers: Pause time is over");
            pauseTime = 0;
        }
    }

    /**
     * Compute the minimum timeout value used for polling the signal queue. This
     * allows other to-do items to be processed and to check the timers. Timeout
     * computation is done such that any timers are processed. If a new to-do item
     * is queued, it will be handled immediately.
     * @param now Current time in seconds
     * @return Timeout value used for polling
     */
    private final int computeTimeout(long now)
    {
        // Starts one day ahead and takes the earliest running timer. Example: now 1000, waitTime
        // 1300, memoryFlushTime 1200, pause off gives 200 seconds; a timer already past gives 0.
        long timeout = now + ONE_DAY;
        
        if (waitTime != 0 && waitTime < timeout) {
            timeout = waitTime;
        }    
        if (memoryFlushTime != 0 && memoryFlushTime < timeout) {
            timeout = memoryFlushTime;
        }
       
        if (pauseTime != 0 && pauseTime < timeout) {
            timeout = pauseTime;
        }
        
        int tmo = (int) (timeout - now);

        if (tmo <= 0) {
            tmo = 0;
        }

        LOGGER.trace("computeTimeout: Timeout set to " + tmo);
        
        return tmo;
    }

    /**
     * Get list of to-do items from the signal queue.
     * @param timeout Seconds to wait for items to appears
     * @return List of to-do items
     */
    private final List<ToDoItem> getToDoList(long timeout)
    {
        List<ToDoItem> toDoList = new LinkedList<ToDoItem>();
        try {
            // Blocks up to timeout seconds for the first item, then takes everything else queued
            // without waiting; an interrupt yields an empty list.
            ToDoItem item = eventQueue.poll(timeout, TimeUnit.SECONDS);
            if (item != null) {
                toDoList.add(item);
                eventQueue.drainTo(toDoList);
            }
        } catch (InterruptedException e) {
            LOGGER.error("getToDoList: got Interrupt exception while waiting for to-do items: " + e);
        }
        
        return toDoList;
    }
    
    /**
     * Add an event item to the event list and apply the event rate limits.
     * @param item ToDoItem to process
     * @param now Current time in seconds
     */
    private final void processEventItem(ToDoItem item, long now)
    {
        // The first event into an empty list starts the flush and pause timers unless they are
        // already running.
        if (eventList.isEmpty()) {
            if (memoryFlushTime == 0) {
                memoryFlushTime = now + memoryFlushInterval; 
            }
            if (pauseTime == 0) {
                pauseTime = now + pauseInterval;
            }                              
        }
        
        int jsonSize = item.getSanEvent().getEstimatedSize();
        totalEventSize += jsonSize;
        eventList.add(item);
        eventsThisMinute++;
        eventsThisHour++;
        
        // Reaching either limit sets disabled, after which processEventList builds nothing more.
        // Example: with a limit of 100 per minute, the 100th event counted in the same minute
        // triggers it.
        if (maxEventPerMinute > 0 && eventsThisMinute >= maxEventPerMinute) {
            disabled = true;
            LOGGER.warn("Too many events generated in one minute. Disabling Analytics");
        }
        if (maxEventPerHour > 0 && eventsThisHour >= maxEventPerHour) {
            disabled = true;
            LOGGER.warn("Too many events generated in one hour. Disabling Analytics");
        }
    }
    
    /**
     * Commit all data. Any records in the memory are persisted or sent.
     */
    private final void commitData()
    {
        processEventList(true);
        boolean status = sendToServer();
        // lostData takes precedence over the send result.
        if (lostData) {
            commitStatus = 2;
        } else {
            commitStatus = status ? 0 : 1;
        }
    }
    
    /**
     * Process the DO_CLIENT work item.
     * @param now Current time in seconds
     */
    private void processDoClient(long now)
    {
        LOGGER.trace("Client");
        // A pending product or client change restarts the flush and pause timers from now,
        // delaying the first record.
        if (appStatusChanged) {
            memoryFlushTime = now + memoryFlushInterval;
            pauseTime = now + pauseInterval;
        }
    }

    private boolean isInhibited(AnalyticsValue event) {

        // Places, commands, errors and PII events are checked under their std- category names and
        // others under their own name; an event is blocked if its own name is inhibited or its
        // category is not enabled in enableDataMap.
        EventType eventType = event.getEventType();
        String checkthis = event.getName();

        switch (eventType) {
        case PLACE:
            checkthis = ClientConstants.SAN_TAG_STD_PLACE;
            break;
        case COMMAND:
            checkthis = ClientConstants.SAN_TAG_STD_CMD;
            break;
        case ERROR:
            checkthis = ClientConstants.SAN_TAG_STD_ERROR;
            break;
        case PII_EVENT:
            checkthis = ClientConstants.SAN_TAG_STD_SANPII;
            break;
        default:
            checkthis = event.getName();
        }

        if (configManager.isInhibited(event.getName()))
            return true;
        if (!configManager.isEnabled(checkthis, enableDataMap)) {
            return true;
        }
        LOGGER.trace("SM-Legal: " + checkthis + " is enabled");
        return false;
    }

    /**
     * Process the DO_EVENT work item.
     * @param toDoItem Work item
     * @param now Current time in seconds
     */
    private void processDoEvent(ToDoItem toDoItem, long now)
    {
        AnalyticsValue sanEvent = toDoItem.getSanEvent();
        LOGGER.trace("ev: " + sanEvent.getName());

        // Events are dropped while disabled or inhibited; accepted ones are buffered and counted
        // toward the rate limits.
        if (!disabled) {
            if (!isInhibited(sanEvent)) {
                processEventItem(toDoItem, now);
            } else {
                LOGGER.trace("inhibited: " + sanEvent.getName());
            }
        }
    }
    
    private String encrypt(String plainText)
    {
        // Returns an empty string when no public key is known yet or encryption throws.
        String cipherText = "";
        
        if (!rsaPublicKey.isEmpty()) {   // If the config server settings are fetched
            RSAEncryption rsa = new RSAEncryption(rsaPublicKey);
            try {
                cipherText = rsa.encrypt(plainText);
            } catch (Exception e) {
                LOGGER.warn("Failed to encrypt data. Exception: " + e);
            }
        } else {
            LOGGER.warn("Haven't got the RSA public key for encryption");
        }
        
        return cipherText;
    }
    
    /**
     * Process the DO_PII_EVENT work item
     * @param now Current time in seconds
     */
    private void processPIIEvent(long now)
    {
        // Handles the single pending PII item; a newer DO_PII_EVENT replaces it before this runs.
        if (!disabled && (pendingPIITodoItem != null) && !isInhibited(pendingPIITodoItem.getSanEvent())) {
            
            LOGGER.debug("PII ev. ConfigLoader alive: " + configLoader.isAlive());
            // Waits for at most three one-second joins; if the loader is still running, the item
            // stays pending and the method returns.
            if (configLoader.isAlive())  // 1. Get the public key / wait
            {
                try {
                    LOGGER.debug("Processing PII Event. Start joining...");
                    for (int i = 0; i < 3; i++) {
                        LOGGER.debug("Try #" + (i + 1));
                        configLoader.join(1000);
                        if (!configLoader.isAlive())
                            break;
                    }
                    LOGGER.debug("Processing PII Event. Join returned. Alive: " + configLoader.isAlive());
                } catch (Exception e) {
                    LOGGER.debug("Joined with config loader thread got exception " + e);
                }
            }
            if (configLoader.isAlive()) {
                LOGGER.debug("Pending PIIEvent");
                return;
            }
            
            // 2. Once retrieved, encrypt one or both
            String jsonSettings = configLoader.getResults();
            // The public key is read from the sank text node of the config result; the email is
            // always encrypted and the location only when set.
            if (!jsonSettings.isEmpty()) {
                LOGGER.debug("Retrieving RSA public key from config server");
                try {
                    JsonNode tree = (new ObjectMapper()).readTree(jsonSettings);
                    JsonNode pubKeyNode = tree.get(ClientConstants.SETTING_PII_PUBLIC_KEY);
                    if (pubKeyNode.isTextual()) {
                        rsaPublicKey = pubKeyNode.asText();
                        String encryptedEmail = encrypt(this.userEmail);
                        String encryptedLoc = "";
                        if (!this.userLocation.isEmpty())
                            encryptedLoc = encrypt(this.userLocation);
                        
                        // 3. Add encrypted email and/or location as properties to the PII event
                        AnalyticsEvent piiEv = (AnalyticsEvent)pendingPIITodoItem.getSanEvent();
                        piiEv.addProperty(ClientConstants.SAN_USER_EMAIL_KEY, encryptedEmail);
                        // An empty encrypted location is left out, while the email property is
                        // added even if encryption produced an empty string.
                        if (!encryptedLoc.isEmpty())
                            piiEv.addProperty(ClientConstants.SAN_USER_LOCATION_KEY, encryptedLoc);

                        // 4. Add the event into the event list
                        LOGGER.debug("Adding PII event to event list");
                        // The item enters eventList only after encryption; clearing it prevents a
                        // second attempt at termination.
                        processEventItem(pendingPIITodoItem, now);
                        pendingPIITodoItem = null;
                        LOGGER.debug("pendingPIITodoItem set to null");
                        
                    }
                } catch (Exception e) {
                    LOGGER.warn("Failed to parse config server settings for public key");
                }
            } else {
                LOGGER.warn("Could not encrypt PII because Config server returned no data");
            }
        }
    }
    
    /**
     * Process a to-do item for pulling data. 
     */
    private void processPullData()
    {
        // Pending events are converted first so the oldest record, from memory or else from the
        // next cache file, is handed back, and memory accounting drops by its size.
        processEventList(true);
        if (recordList.isEmpty()) {
            checkCache();
        }
        if (recordList.isEmpty()) {
            pullRecord = null;
        } else {
            pullRecord = recordList.get(0);
            recordList.remove(0);
            totalMemoryUsed -= pullRecord.getSize();
        }
    }

    /**
     * Processes all to-do items
     * @param toDoList To-do items
     * @param now Current time in seconds
     */
    private final void processToDoList(List<ToDoItem> toDoList, long now)
    {
        // Items are handled in queue order; those a caller waits on post completion after their
        // work is done.
        for (ToDoItem toDoItem: toDoList) {
            switch (toDoItem.getCode()) {
                case DO_CLIENT:
                    processDoClient(now);
                    break;
                
                // Keyed by the session's string form, the same key addEventRecord uses for lookup.
                case DO_SESSION_START:
                    if (sessDataTable == null)
                        sessDataTable = new HashMap<>();
                    AnalyticsValue event = toDoItem.getSanEvent();
                    sessDataTable.put(event.getSession().toString(), 
                        event.getSessionData());
                    break;
                    
                case DO_EVENT:
                    processDoEvent(toDoItem, now);
                    break;
                    
                case DO_PII_EVENT:
                    LOGGER.debug("DO_PII_EVENT");
                    // Only the newest PII item is kept pending.
                    pendingPIITodoItem = toDoItem;
                    processPIIEvent(now);
                    break;
                    
                // DO_TERM clears suspension so final processing can still send.
                case DO_TERM:
                    terminating = true;
                    suspended = false;
                    suspendForTerm = false;
                    LOGGER.debug("Term");
                    break;
                    
                case DO_SUSPEND:
                    debugInfo.numSuspend++;
                    suspended = true;
                    LOGGER.debug("Suspend");
                    break;
                    
                case DO_RESUME:
                    debugInfo.numResume++;
                    suspended = false;
                    LOGGER.debug("Resume");
                    break;
                    
                case DO_COMMIT:
                    commitData();
                    postCompletion();
                    LOGGER.debug("Commit");
                    break;
                    
                case DO_PROD_ENV:
                    LOGGER.debug("ProdEnv");
                    processProductEnv(toDoItem.getSanEvent());
                    break;

                case DO_PULL_DATA:
                    processPullData();
                    LOGGER.debug("Record pulled");
                    postCompletion();
                    break;

                case DO_PUSH_DATA:
                    // pushRecord is read while the pushing caller is blocked in waitForCompletion,
                    // so it is still set.
                    recordList.add(pushRecord);
                    totalMemoryUsed += pushRecord.getSize();
                    LOGGER.debug("Record pushed");
                    postCompletion();
                    break;

                // Suspends sending and also stops the memory flushes in processData.
                case DO_SUSPEND_TERM:
                    suspended = true;
                    suspendForTerm = true;
                    LOGGER.debug("SuspendTerm");
                    break;
                    
                case DO_SYNC:
                    LOGGER.debug("Sync. Posting completion...");
                    postCompletion();
                    LOGGER.debug("Sync done");
                    break;
                    
                case DO_ENABLE_NECESSARY:
                    LOGGER.debug("Enable Necessary Data");
                    // Enabling either key clears optOut; disabling one sets optOut only when the
                    // other key is also false.
                    optOut = false;
                    enableDataMap.put("2", true);
                    break;
                
                case DO_ENABLE_OPTIONAL:
                    LOGGER.debug("Enable Optional Data");
                    optOut = false;
                    enableDataMap.put("3", true);
                    break;
                
                case DO_DISABLE_NECESSARY:
                    LOGGER.debug("Disable Necessary Data");
                    enableDataMap.put("2", false);
                    if(enableDataMap.get("3")== false){
                        optOut = true;
                    }
                    break;
                
                case DO_DISABLE_OPTIONAL:
                    LOGGER.debug("Disable Optional Data");
                    enableDataMap.put("3", false);
                    if(enableDataMap.get("2")== false){
                        optOut = true;
                    }
                    break;
                    
                case DO_LOAD_PERMISSIONS:
                    // Runs synchronously on this thread, blocking the loop up to terminateTimeout
                    // seconds while the loader finishes.
                    if(configLoader != null){
                        LOGGER.debug("Synchronizing event permissions...");
                        updateConfig();
                    }
                    break;
                    
                default:
                    LOGGER.error("Unknown item code " + toDoItem.getCode());
            }
        }
    }

    /**
     * Process the data item queue. All JSON records are made from this list
     * without waiting to see if they can be sent. This ensures records are
     * sent in their entirety. This only processes the item when the registry
     * changes, product data changes, the data flush timer has expired, or an
     * to-do item gets appended to the event list.
     */
    private final void processEventList(boolean canSend)
    {
        // Does nothing while disabled, or when there are no events and no product or client change
        // to report.
        if (disabled || (eventList.isEmpty() && appStatusChanged == false)) {
            return;
        }
        
        do {
            // Without canSend only whole records are built, and only while buffered events plus
            // header reach maxRecordSize. Example: maxRecordSize 511800, header 400: 300000 bytes
            // of events builds nothing, 600000 builds records until the remainder falls below.
            if (!canSend && totalEventSize + recordHeaderSize < maxRecordSize) {
                break;
            }
            
            JsonRecord jsonRec = buildOneJsonRecord();  // Build one JSON record
            // With no events but appStatusChanged, one record holding only the static, product and
            // client data is built, and the loop ends since eventList is empty.
            if ((jsonRec  != null) && (jsonRec.getSize() != 0)) {
                recordList.add(jsonRec);
                totalMemoryUsed += jsonRec.getSize();
                LOGGER.trace(MessageFormat.format("processEventList: Added new JSON record size {0}. Total memory used = {1}, JSON record count: {2}",
                                                jsonRec.getSize(), totalMemoryUsed, recordList.size()));
            }
            
        } while (eventList.isEmpty() == false);
    }
        
    /**
     * Check if the current amount of data can be sent because it has reached 
     * the send threshold.
     * @return True if can send
     */
    private final boolean checkSendThreshold()
    {
        boolean yes = false;
        
        // Skipped during backoff. Example: 700000 bytes in memory plus 400000 cached against
        // 1048576 reaches the threshold and clears every timer.
        if (failureCount == 0) {
            // Determine if we'll send a record
            int estimatedCacheSize = cacheManager.getEstimatedCacheSize();
            int totalSize = totalMemoryUsed + estimatedCacheSize;
            LOGGER.trace(MessageFormat.format("checkSendThreshold. TotalSize = {0} (memory = {1}, cache = {2}), sendThreshold = {3}",
                                totalSize, totalMemoryUsed, estimatedCacheSize, sendThreshold));
            if (totalSize >= sendThreshold) {
                debugInfo.numEarlySend++;
                LOGGER.debug(MessageFormat.format("Reached send threshold. TotalSize = {0} (memory = {1}, cache = {2}), sendThreshold = {3}",
                                    totalSize, totalMemoryUsed, estimatedCacheSize, sendThreshold));
                waitTime = 0;
                pauseTime = 0;
                memoryFlushTime = 0;
                memoryFlushFlag = false;
                beyondThreshold = true;
                yes = true;
            }
        }
        
        return yes;
    }

    /**
     * Send the first record in memory to the server. A PII record that fails
     * to send is dropped instead of being kept.
     * @return True if the record was sent and removed
     */
    private final boolean sendRecord()
    {
        boolean last = false;
        JsonRecord record = recordList.get(0);
         
        double start = GeneralUtil.getTickValue(); 
    
        // The record is flagged last only when it is the only one in memory and the cache is
        // empty.
        if (recordList.size() == 1 && cacheManager.getEstimatedCacheSize() == 0) {
            last = true;
        }
        
        //Interface to commit the data to the end point
        if (dataSender.send(record.getData(), record.getSize(), last, record.isPII()) == false) {
            // A failed PII record is dropped from memory so it never reaches the cache; other
            // failed records stay first in line.
            boolean isPII = record.isPII();
            LOGGER.debug("Send of record failed. isPII: " + isPII);
            if (isPII) {
                recordList.remove(0);    // If PII data then don't persist
                totalMemoryUsed -= record.getSize();
            }
            return false;
        }
        
        debugInfo.numBytesSent += record.getSize();
        
        // Send duration in ticks updates the minimum, maximum and total kept in debugInfo.
        double ticks = GeneralUtil.getTickValue() - start;
        if (debugInfo.minSendTime == 0 || ticks < debugInfo.minSendTime) {
            debugInfo.minSendTime = ticks;
        }
        if (ticks > debugInfo.maxSendTime) {
            debugInfo.maxSendTime = ticks;
        }
        debugInfo.allSendTime += ticks;
        
        // The record leaves the list only after a successful send.
        recordList.remove(0);
        totalMemoryUsed -= record.getSize();
        LOGGER.trace("sendRecord: Record sent");
        
        return true;
    }
    
    /**
     * Read one cache file. If it exists, move it to the list of records.
     */
    private final void checkCache()
    {
        // Loads one cache file per call and appends its records after those already in memory.
        List<JsonRecord> records = cacheManager.readNextCacheFile();
        int recordCount = records.size();
        if (recordCount > 0) {
            LOGGER.debug(MessageFormat.format("Loaded {0} records from cache", recordCount));
            for (int i = 0; i < recordCount; i++) {
                JsonRecord record = records.get(i);
                recordList.add(record);
                totalMemoryUsed += record.getSize();
            }
        }
    }
    
    /**
     * Build a string in JSON format.
     * @return JsonRecord object or null if no data
     */
    private final JsonRecord buildOneJsonRecord()
    {
        // Returns null only when there are no events and no product or client change.
        if (appStatusChanged == false && eventList.isEmpty()) {
            return null;
        }
        
        JsonRecord record;
        DataLogger logger = new DataLogger();
        int recSize = beginData(logger);
        boolean first = true;
        int estimatedEventJsonSize = 0;
        boolean isPIIEvent = false;
        
        // Events are taken from the front in order: the first is added without a size check and
        // fixes the record's component; later ones end the record when the estimate would pass
        // maxRecordSize, the component name or version differs, or the event is PII, so a PII
        // event always gets a record of its own.
        while (eventList.isEmpty() == false) {
            AnalyticsValue sanEvent = eventList.get(0).getSanEvent();
            EventType eventType = sanEvent.getEventType();

            if (first) {
                estimatedEventJsonSize = sanEvent.getEstimatedSize();
                componentName = sanEvent.getComponentName();
                componentVersion = sanEvent.getComponentVersion();
                
                if (eventType == EventType.PII_EVENT) {
                    isPIIEvent = true;
                    LOGGER.debug("buildOneJsonRecord: PII event seen");
                }
                
                first = false;
            } else {
                estimatedEventJsonSize = sanEvent.getEstimatedSize();
                if (recSize + estimatedEventJsonSize > maxRecordSize ||  
                   !sanEvent.getComponentName().equals(componentName) || 
                   !sanEvent.getComponentVersion().equals(componentVersion) || 
                    eventType == EventType.PII_EVENT) {
                    LOGGER.debug("buildOneJsonRecord: stopped adding events to current record");
                    break;
                }
            }
            addEventRecord(logger, eventList.remove(0));
            totalEventSize -= estimatedEventJsonSize;
            recSize += estimatedEventJsonSize;
            
            if (isPIIEvent) {
                LOGGER.debug("buildOneJsonRecord: stopped adding events to PII record");
                break;
            }
        }
        
        // Component info is written only when both name and version are non-empty.
        if (componentName.isEmpty() == false && componentVersion.isEmpty() == false) {
            logger.addComponentInfo(componentName, componentVersion);
        }

        // The checksum is SHA-256 over the configured cksumkey followed by the JSON text, added
        // unless the nocksum setting is non-zero or checksumData is false.
        boolean disableChecksum = configManager.getSetting(ClientConstants.SETTING_CHECKSUM_DISABLE, 0) != 0;
        
        if (!disableChecksum) {
            // if checksum is enabled by config and sdk (default)
            if(checksumData){
                String tmp = logger.toJSONString();
                String keyData = configManager.getSetting(ClientConstants.SETTING_CHECKSUM_KEY, "");
                String hash = GeneralUtil.getHashSHA256(keyData + tmp);
                logger.addChecksumInfo(hash);
            } else{
               LOGGER.debug("checksum Disabled by api");
            }
        } else {
            // checksum disabled in config
            int cfgchecksum = configManager.getSetting(ClientConstants.SETTING_CHECKSUM_DISABLE, 0);
            LOGGER.debug("checksum Disabled by config manager " + cfgchecksum);
        }

        record = new JsonRecord(logger.toJSON());

        // The PII flag lets sendRecord drop the record rather than keep it for caching after a
        // failed send.
        if (isPIIEvent) {
            record.setPII(isPIIEvent);
            LOGGER.debug("PII flag set in JSON record");
        }

        return record;
    }

    /**
     * Estimate the header size that'll be in each new JSON record. Note that
     * this is only done once after reading registry. If after session start
     * product changes occur, the product env JSON size will be incorrect. The
     * final size of JSON will be close but not exact.
     */
    private final void estimateHeaderSize()
    {
        JsonRecordUtil.estimateStaticDataSizes(product, endpoint.retrieveEndpoint(), customerID, userID,
                                                productContext, productComponent);
        // Static data size plus a small margin
        recordHeaderSize = JsonRecordUtil.getStaticDataJsonSize();
        // A 10-byte margin is added to the static data estimate; processEventList adds this header
        // size to buffered event sizes.
        recordHeaderSize += 10;      
        JsonRecordUtil.estimateEnvDataSizes(product.getProductEnv(), product.isIncremental(), client);
    }
    
    /**
     * Persist registry changes if any detected.
     */
    private final void persistAppStatusChanges()
    {
        // Runs after each successful send; persisting clears productChanged and clientChanged, and
        // prodInfoPersisted stops processTermination from writing the pending opt-out status.
        if (productChanged || clientChanged) {
            PersistentStorage ps = new PersistentStorage();
            ps.open(true);

            if (productChanged) {
                product.persistProductInformation(ps);
                product.setRegistered(ps);
                productChanged = false;
                prodInfoPersisted = true;
            }
            if (clientChanged) {
                client.persistClientInformation(ps);
                clientChanged = false;
            }
            
            ps.close();
            LOGGER.debug("Persisted app status changes");
        }
        
        // A pending opt-out status still in storage is cleared after every successful send.
        if(product.isPendingOptOutStatusCleared() == false){
            clearPSPendingOptOutStatus();
        }
    }

    private void clearPSPendingOptOutStatus() {
        PersistentStorage ps = new PersistentStorage();
        ps.open(true);
        product.clearPendingOptOutStatus(ps);
        ps.close();
    }
        
    /**
     * Persist lastServerAccessTime. This is to track inactive day for the product.
     */
    private final void persistLastServerAccessTime()
    {
        long today = GeneralUtil.currentTimeSeconds() / ONE_DAY;
        // Writes at most once per day number; later sends on the same day only compare.
        if (lastServerAccessTime != today) {
            lastServerAccessTime = today;
                
            PersistentStorage ps = new PersistentStorage();
            ps.openAlt(true);
                
            PersistentStorage.ProductView pv = ps.getProductView(product.getName(), product.getVersion(), product.getPlatform());
            pv.setValue(ClientConstants.PRODUCT_LAST_SERVER_ACCESS, new EventData(today));
               
            ps.close(true);
            LOGGER.debug("Persisted lastServerAccessTime " + lastServerAccessTime);
        }
    }
    
    /**
     * Persist lastActiveTime. This is to track inactive day for the product.
     */
    private final void persistLastActiveTime() {
        long today = GeneralUtil.currentTimeSeconds() / ONE_DAY;
        // Called at termination; storage is written only when the day number differs from the one
        // already held.
        if (lastActiveTime != today) {
            lastActiveTime = today;
                
            PersistentStorage ps = new PersistentStorage();
            ps.openAlt(true);
                
            PersistentStorage.ProductView pv = ps.getProductView(product.getName(), product.getVersion(), product.getPlatform());
            pv.setValue(ClientConstants.PRODUCT_LAST_ACTIVE, new EventData(today));

            ps.close(true);
            LOGGER.debug("Persisted lastActiveTime " + lastActiveTime);
        }
    }
    
    private void processProductEnv(AnalyticsValue data) {
        // The part of the key before the first dot is its prefix, and the update is allowed if
        // either the prefix or the full key is enabled. Example: key os.version checks os and
        // os.version.
        String[] tmp = data.getName().split("\\.");
        String prefix = tmp[0];
        if (configManager.isEnabledPE(prefix, enableDataMap) || configManager.isEnabledPE(data.getName(), enableDataMap)) {
            LOGGER.debug("Prod key " + data.getName() + " (" + prefix + ") is enabled.");
            // Simple product data and map or list data take separate update paths; either marks
            // product and app status as changed only when the stored environment changed, so the
            // next record carries it.
            if (data.getProdData() != null) {
                if (product.updateProductEnv(data.getName(), data.getProdData())) {
                    appStatusChanged = true;
                    productChanged = true;
                    LOGGER.debug("Prod env changed (simple)");
                }
            } else {
                if (product.updateProductEnv(data.getName(), data.getEventType() == EventType.PROD_ENV_MAP, data.getData())) {
                    appStatusChanged = true;
                    productChanged = true;
                    LOGGER.debug("Prod env changed (map/list)");
                }
            }
        } else {
            LOGGER.debug("Prod key " + data.getName() + " (" + prefix + ") is disabled.");
        }

    }
}
