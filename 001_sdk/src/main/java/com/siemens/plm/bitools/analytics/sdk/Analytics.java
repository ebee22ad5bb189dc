/*
 * Acts as a static front end to one hidden singleton that gathers settings, product and session
 * data, tags and aggregates, and then feeds them to a DataQueueManager. Most setters are guarded
 * by isGood(true), so they only take effect before initialize(). initialize() checks the product
 * key, fills the standard product environment and has init() build the manager, which from then on
 * receives all work through submit(). Counters and aggregates build up in static maps until
 * sendAggregatedData turns them into events. terminate() flushes that data, stops the manager and
 * resets most static and instance state, so initialize() can run again.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main interface to the Analytics library.
 */
public final class Analytics {
	/**
	 * Result codes for commit(). commit() returns COMMIT_OK itself whenever no manager is running;
	 * otherwise it passes on the manager's own result.
	 */
	static final int COMMIT_OK = 0;
	static final int COMMIT_FAIL = 1;
	static final int COMMIT_LOST = 2;
	private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");
	
	// Singleton instance used in internal static methods
	private static Analytics instance = new Analytics();
	
	/**
	 * Built by init() and set back to null by term() or by a failed init. Whether it is null is
	 * what isGood uses to tell the pre-initialization phase from the running phase.
	 */
	private DataQueueManager manager;
	/**
	 * Handed to the DataQueueManager constructor in init(), so it must be set through
	 * setDataSender before initialize. term() resets it to null.
	 */
	private DataSender sender = null;
	/**
	 * Set by disable() and cleared only in term(). While it is true, isGood is false for both
	 * phases, so guarded setters and every submit are ignored.
	 */
	private boolean disabled = false;
	private boolean checksumData = true;
	/**
	 * Read by initialize. When true, earlier product entries are dropped, only the opt-out
	 * standard entries are added, and the library disables itself right after the manager is
	 * built. enableNecessaryData and enableOptionalData set it back to false.
	 */
	private boolean optOut = false;
	/**
	 * Static and handed to the manager in init(). addStandardProductEnv forces it to true when
	 * opted out, and terminate() resets it to false.
	 */
	private static boolean noPlaces = false;
	/**
	 * Set to true only by setUserPIIData once the email has reached the manager. init() uses it to
	 * decide whether to queue the PII event.
	 */
	private boolean hasUserPII = false;
	private static String gateway = null;
	private static String productname = null;
	private static String productversion = null;
	/**
	 * These three flags track the consent choices. optionalEnabled and necessaryEnabled are
	 * written into the std-EnabledOptional and std-EnabledNecessary entries at initialize. Turning
	 * both off triggers optOut().
	 */
	private static boolean optionalEnabled = true;
	private static boolean necessaryEnabled = true;
	private static boolean unclassifiedEnabled = false;
	// string appended to application version
	private static String appContext = "";
	
	// customerID is provided by the calling app
	private static String customerID = "";
	// userID is hashed if specified, otherwise generated from customer ID and OS username (see setSanIDs)
	private static String userID = "";
	private static String userEmail = "";
	private static String userLocation = "";
	// Product component name
	private static String prodComponent = "";
	// Product context (e.g. edition)
	private static String prodContext = "";
	// Product key, must be set before initialization
	private static String prodKey = "";
	
	/**
	 * Collects product environment entries while no manager exists, and is given to the
	 * DataQueueManager constructor. After initialization, addProductInfo submits entries to the
	 * manager instead of storing them here.
	 */
	private Map<String, EventData> productEnv = new HashMap<String, EventData>();
	// Holds data enabling/disabling for the analytics
	private Map<String, Boolean> enableDataMap = new HashMap<String, Boolean>();
	
	// session-level data
	static Map<String, EventData> sessionEnv = new HashMap<String, EventData>();
	
	// Product tag categories/tags
	static Map<String, List<String>> mainTagMap = new TreeMap<String, List<String>>();
	
	// Aggregated events
	private static Map<String, Map<String, AggregateData>> aggregateEventMap = new HashMap<String, Map<String, AggregateData>>();
	
	// Aggregated data for extended components based on AnalyticsInterface
	private static List<AnalyticsInterface> analyticsComponents = new LinkedList<AnalyticsInterface>();
	
	private int maxCacheFileCount = -1; // set maxCacheFileCount only when OVERRIDE is called
	private boolean enablePersistentInterval = false;
	/**
	 * Stored in seconds. setSendInterval converts other units into seconds, so 2 HOURS is stored
	 * as 7200.
	 */
	private int sendInterval = ClientConstants.DEFAULT_SEND_INTERVAL; // default 5 mins
	private int sendThreshold = -1; // -1 = use the manager's default
	/**
	 * Starts at -1, which init() reads as "not provided" and so does not pass to the manager.
	 * term() sets it to 15, not -1, so the next init passes 15 unless it is changed again.
	 * setTerminateTimeout accepts only 0 to 120.
	 */
	private static int terminateTimeout = -1;
	private int memoryFlushInterval = -1; // -1 = use the manager's default
	private int pauseInterval = -1; // -1 = use the manager's default
	private int maxMemorySize = -1; // -1 = use the manager's default
	private int maxRecordSize = -1; // -1 = use the manager's default
	/**
	 * Delay in milliseconds handed to the manager by init(). It can only be set through
	 * setWaitDelay and returns to 0 in term().
	 */
	private static long waitDelay = 0L;
	// Maximum place/command history count
	private static int maxLastPlaceOrCmdCnt = ClientConstants.MAX_LAST_PLACE_OR_COMMAND_COUNT;
	// Maximum stack trace item count, default 50
	private static int maxStackTraceItemCnt = ClientConstants.MAX_STACK_TRACE_ITEM_COUNT;
	
	/**
	 * Session Name Constant
	 */
	public static final Session SAN_DEFAULT_SESSION = new Session("00000000-0000-0000-0000-000000000000");
	
	/**
	 * Private constructor
	 */
	private Analytics() {        
		// initialize singleton instance
		seedEnableDataMap();
	}

	/**
	 * Seeds the flag map handed to the manager: key "0" off and keys "1" to "3" on. Keys "2"
	 * and "3" are switched by the necessary and optional enable/disable methods, and key "0"
	 * by enableUnclassifiedData. Nothing else in this class writes key "1".
	 */
	private void seedEnableDataMap() {
		enableDataMap.put("0", false);
		enableDataMap.put("1", true);
		enableDataMap.put("2", true);
		enableDataMap.put("3", true);
	}
	
	/**
	 * Used to get the singleton Analytics instance.
	 * @return singleton instance
	 */
	static Analytics getInstance() {
		return instance;
	}
	
	/**
	 * This method should be used to get the current Analytics SDK version.
	 * @return Analytics version
	 */
	public static String askVersion() {
		return SDKVersion.get();
	}
	
	/**
	 * Set the URL of the server gateway.
	 * @param url URL
	 */
	static void setGatewayURL(String url) {
		// Stored after cleaning and read only when init() builds the manager, so it has effect
		// only if set before initialize. There is no isGood guard here, and terminate() resets it
		// to null.
		gateway = GeneralUtil.clean(url);
	}
	
	/**
	 * Checks analytics to determine whether it is enabled, and has not been initialized (if preinit true)
	 * @param preinit boolean flag to request initialization status 
	 * @return boolean status
	 */
	private static boolean isGood(boolean preinit) {
		// Always false while disabled. Otherwise preinit=true asks "not initialized yet" (manager
		// null) and preinit=false asks "running" (manager present). Before initialize,
		// isGood(true) is true and isGood(false) is false; after a successful initialize the two
		// swap.
		boolean b = !instance.disabled;
		if ( b ) {
			if ( preinit )
				b = instance.manager == null;
			else
				b = instance.manager != null;
		}
		return b;
	}
	
	/**
	 * Customizes the application context by adding a free text which will be appended to the application version.
	 * To be used if there are variations of the application.
	 * Should be invoked before the actual initialization of the application, and must not include any personal data.
	 * @param ctx value for context
	 */
	public static void setApplicationContext(String ctx) {
		// Honoured only before initialize, because initialize appends it to the version as
		// "version - ctx". For example, version "2.1" with context "Beta" becomes "2.1 - Beta".
		if ( isGood(true) )
			appContext = GeneralUtil.clean(ctx);
	}
	
	/**
	 * Set the terminate timeout.
	 * @param timeoutSecs period to wait for termination
	 */
	public static void setTerminateTimeout(int timeoutSecs) {
		// The accepted range is 0 to 120 seconds inclusive. Values outside it, and any call made
		// after initialization or while disabled, are logged and leave the previous value in
		// place.
		if ( isGood(true) ) {
			if ( timeoutSecs >= 0 ) {
				if ( timeoutSecs <= 120 ) // sanity check
					terminateTimeout = timeoutSecs;
				else
					LOGGER.error("Terminate timeout set too high, ignoring");
			} else
				LOGGER.error("Terminate timeout set too low, ignoring");
		} else
			LOGGER.error("Terminate timeout set too high, ignoring");
	}       
	
	/**
	 * Sets the unique identifier for a customer.
	 * Does not include any personal data e.g. people names or e-mail addresses. 
	 * @param name name of customer
	 */
	public static void setCustomerIdentifier(String name) {
		// The cleaned name must pass isValidKey; otherwise the previous customer ID is kept.
		// setSanIDs reads it during init and also derives a default user ID from it.
		if ( isGood(true) ) {
			String s = GeneralUtil.clean(name);
			if ( GeneralUtil.isValidKey(s) )
				customerID = s;
			else
				LOGGER.warn("Customer ID is empty");
		}        
	}
	
	/**
	 * Sets the unique user identifier; to be called after {@link #setCustomerIdentifier(String)}.
	 * The ID is hashed before use.
	 * @param name unhashed user ID
	 */
	public static void setUserIdentifier(String name) {
		if ( isGood(true) ) {
			String s = GeneralUtil.clean(name);
			if ( GeneralUtil.isValidKey(s) ) {
				// Hashed before it is stored, so userID only ever holds a hashed value. If no
				// valid ID is given, setSanIDs may generate one from the customer ID.
				s = GeneralUtil.hashSanID(s);
				userID = s;
			} else
				LOGGER.warn("User ID is empty");
		}
		
	}
	
	/**
	 * Sets the unique product key.
	 * Must be set before {@link #initialize(String, String, String, AnalyticsApplicationLanguage)}.
	 * @param productKey unique product key
	 */
    public static void setProductKey(String productKey) {
		// Unlike the other setters, this has no isGood guard. A null or empty key is ignored and
		// the previous key stays. initialize disables the library and throws if the key is still
		// empty at that point.
		if(productKey!=null && !productKey.isEmpty()){
			prodKey = productKey;
		}
    }

	/**
	 * Sets the user personally-identifiable information (PII).
	 * This is optional and purely for user details e.g. the user's email address.
	 * Should not be used unless required.
	 * @param email user's email, may be null
	 * @param location user's location, may be null
	 */
	public static void setUserPII(String email, String location) {
		// The cleaned email is validated and then stored even when empty. The location is replaced
		// only when it is non-empty. Both values are passed on only in init(), and only when a
		// customer ID and a user ID both exist.
		if ( isGood(true) ) {
			String s = GeneralUtil.clean(email);
			GeneralUtil.validateUserEmail(s);
			userEmail = s;
			s = GeneralUtil.clean(location);
			if ( !s.isEmpty() ) {
				GeneralUtil.validateUserLocation(s);
				userLocation = s;
			}
		}
		
	}
	
	/**
	 * Sets the context for the product.
	 * This should be unique for separate editions, versions etc.
	 * @param name product's contextual string
	 */
	public static void setProductContext(String name) {
		// Applied only before initialize, and only if the cleaned value is a valid key. init()
		// passes it to the manager.
		if ( isGood(true) ) {
			String s = GeneralUtil.clean(name);
			if ( GeneralUtil.isValidKey(s) )
				prodContext = s;
			else
				LOGGER.warn("Product context is empty");
		}
	}
	
	/**
	 * Sets the name of the major product component.
	 * @param name component name
	 */
	public static void setProductComponentName(String name) {
		// Same rules as setProductContext. The stored name reaches the manager only when init()
		// runs.
		if ( isGood(true) ) {          
			String s = GeneralUtil.clean(name);
			if ( GeneralUtil.isValidKey(s) )
				prodComponent = s;
			else
				LOGGER.warn("Product component is empty");
		}
	}
	
	/**
	 * Utility method to hash any data.
	 * @param data string to be hashed
	 * @return hashed string
	 */
	public static String getHash(String data) {
		// Null is returned unchanged as null; any other string goes through the SHA-256 helper.
		return data == null ? null : GeneralUtil.getHashSHA256(data);
	}
	
	/**
	 * Utility method to hash the specified userID
	 * 
	 * @param userID
	 *            raw userID
	 * @return hashed userID or null if invalid
	 */
	public static String getHashUserIdentifier(String userID) {
		// Cleans and hashes the ID the same way as setUserIdentifier, but stores nothing and works
		// even before or after initialization. An invalid ID returns null and logs a warning.
		String s = GeneralUtil.clean(userID);
		
		if ( GeneralUtil.isValidKey(s) ) {
			s = GeneralUtil.hashSanID(s);
		} else {
			LOGGER.warn("User ID is invalid");
			s = null;
		}
		return s;
	}
	
	/**
	 * This method must be called to initialize the library.
	 * The product key must be set via {@link #setProductKey(String)} beforehand.
	 * @param productName name
	 * @param productVersion version
	 * @param fullProductVersion full product version
	 * @param appLanguage application language
	 * @throws AnalyticsException any internal exception
	 */
	public static void initialize(String productName, String productVersion, String fullProductVersion, AnalyticsApplicationLanguage appLanguage) throws AnalyticsException {
		// Instruct any networking libs to use the system proxy settings if any
		System.setProperty("java.net.useSystemProxies","true");
				
		// The whole body is skipped when disabled or already initialized, so a second call returns
		// quietly instead of reaching the "already initialized" exception in init().
		if ( isGood(true) ) {
			String name = GeneralUtil.clean(productName);
			String version = GeneralUtil.clean(productVersion);
			// The context is added before validation, so the combined string "version - ctx" is
			// what gets validated and stored.
			if ( !appContext.isEmpty() )
				version += " - " + appContext;
			// Validate name and version and throw exception if invalid
			GeneralUtil.validateProductName(name);
			GeneralUtil.validateProductVersion(version);
			// Name and version are stored only after both validation calls have returned.
			productname = name;
			productversion = version;
			// A missing product key is fatal. The library is disabled, so later calls do nothing
			// until terminate(), and the exception is thrown before any manager exists.
			if ( prodKey == null || prodKey.isEmpty() ) {
				disable();
				throw new AnalyticsException("The Product key is not set");
			}
			String prdEnvKey;
			// When opted out, entries added earlier through addProductInfo are dropped, so only
			// the opt-out standard entries reach the manager.
			if ( instance.optOut )
				instance.productEnv.clear();
			
			// The manager is still null here, so the standard entries go straight into productEnv
			// and are part of what the manager constructor receives.
			addStandardProductEnv(fullProductVersion, appLanguage);
			
			// An environment variable can add an "EnvProduct" tag, unless its cleaned value equals
			// the product name ignoring case. For example, "MyApp" set for product "myapp" adds no
			// tag.
			String tmpenv = System.getenv(ClientConstants.SAN_TAG_ENV_PRODUCT);
			if ( ( null != tmpenv ) && !tmpenv.isEmpty() ) {
				prdEnvKey = GeneralUtil.clean(tmpenv);
				if ( !prdEnvKey.equalsIgnoreCase(name) ) {
					addNewTag(ClientConstants.SAN_TAG_CATEGORY_ENV_PRODUCT_KEY, prdEnvKey, mainTagMap);
					LOGGER.debug(MessageFormat.format("Initialize: Added environment tag category ''{0}'', value = ''{1}''", ClientConstants.SAN_TAG_CATEGORY_ENV_PRODUCT_KEY, prdEnvKey));
				}
			}
			
			LOGGER.debug(MessageFormat.format("Initializing Analytics. Name: {0}, Ver: {1}, FullVer: {2}, Lang: {3}, optOut: {4}", name, version, fullProductVersion, appLanguage, instance.optOut));
			// Even when opted out the manager is still built, and then the library is disabled
			// straight away, so isGood(false) is false from then on and later events are dropped.
			instance.init(name, version);
			if ( instance.optOut ) {
				// if opt-out then instant shutdown
				disable();
				LOGGER.debug("Opt-out requested. Analytics is now disabled.");
			} else {
				// Only reached when not opted out. It reads configuration permissions through the
				// manager that now exists.
				loadPermissions();
			}
		}
	}
	
	/**
	 * This method can be called to obtain a new {@link AnalyticsInterface} which can be used in external/extended components, and can be called as many times as needed.<br>
	 * The returned AnalyticsInterface reference should be kept and used by the external component for future related logging.<br>
	 * @return AnalyticsInterface if possible, null otherwise e.g. if not initialized
	 */
	public static AnalyticsInterface getAnalyticsInterface() {
		// Returns null both when disabled and when not yet initialized, but only the disabled case
		// is logged. Each new interface goes into analyticsComponents so that sendAggregatedData
		// can flush its aggregates. That list is emptied at terminate.
		AnalyticsInterface sanInterface = null;
		if ( !instance.disabled ) {
			if ( instance.alreadyInit() ) {
				sanInterface = new AnalyticsInterface(instance);
				analyticsComponents.add(sanInterface);
			}
		} else
			LOGGER.error("Failed to create Component Analytics as Analytics has been disabled");
		return sanInterface;
	}
	
	/**
	 * Runs inside init() after the manager exists. Nothing is set when the customer ID is empty,
	 * even if a user ID was given. With a customer ID but no user ID, the user ID becomes
	 * hashSanID(customerID + OS username); customer "c1" and username "u1" hash "c1u1".
	 */
	private void setSanIDs() {
		// sets the analytic IDs
		if ( !customerID.isEmpty() ) {
			manager.setCustomerID(customerID);
			// Generate a default user ID if not specified
			if ( userID.isEmpty() ) {
				userID = GeneralUtil.hashSanID(customerID + GeneralUtil.retrieveUsername());
				LOGGER.debug(MessageFormat.format("Customer ID was provided but User ID was not specified. Generated default User ID: {0}", userID));
			}
			manager.setUserID(userID);
		}
	}
	
	// sets the user PII
	private void setUserPIIData() {
		// Must run after setSanIDs, because the check below reads userID, which setSanIDs may have
		// just generated.
		if ( !userEmail.isEmpty() ) {
			// PII is only logged if a customerID/userID is available as well (see: setSanIDs())
			if ( !customerID.isEmpty() && !userID.isEmpty() ) {
				manager.setUserPII(userEmail, userLocation);
				hasUserPII = true;
			} else
				LOGGER.warn("User PII NOT sent because of missing customerID/userID");
		}
	}
	
	/**
	 * Synchronized on the singleton, as is the block in term() that detaches the manager, so
	 * building and tearing down the manager cannot overlap. The field overrides are applied before
	 * the manager's thread starts and anything is queued, and the client item is queued before the
	 * PII event.
	 */
	private synchronized void init(String productName, String productVersion) throws AnalyticsException {
		if ( !disabled ) {
			if ( manager != null )
				throw new AnalyticsException("The session is already initialized");
			else {
				try {
					// Receives the productEnv and enableDataMap objects held by this instance,
					// along with the gateway, sender, opt-out and checksum settings gathered
					// before initialize.
					manager = new DataQueueManager(gateway, sender, productName, productVersion, productEnv, optOut, instance.enableDataMap, checksumData);
					setSanIDs();
					setUserPIIData();
					manager.setProductComponent(prodComponent);
					manager.setProductContext(prodContext);
					// set any config overrides
					manager.setMaxRecordSize(maxRecordSize);
					manager.setMaxCacheFileCount(maxCacheFileCount);
					manager.setMaxMemorySize(maxMemorySize);
					if ( enablePersistentInterval )
						manager.enablePersistentInterval();
					manager.setSendInterval(sendInterval);
					manager.setSendThreshold(sendThreshold);
					manager.setMemoryFlushInterval(memoryFlushInterval);
					manager.setPauseInterval(pauseInterval);
					manager.setNoPlaces(noPlaces);
					manager.setMaxLastPlaceOrCmdCnt(maxLastPlaceOrCmdCnt);
					manager.setWaitDelay(waitDelay);
					// set the terminate timeout, if provided
					if ( terminateTimeout != -1 )
						manager.setTerminateTimeout(terminateTimeout);
					// start the manager's thread only now, as it reads the overrides above when it starts
					manager.start();
					LOGGER.debug("Adding Client");
					// queue client item first
					manager.submit(ToDoItem.ToDoCode.DO_CLIENT, null);
					if ( hasUserPII ) {
						LOGGER.debug("Adding PIIEvent item");
						// then queue the PII data
						AnalyticsEvent piiEvent = new AnalyticsEvent(instance, ClientConstants.SAN_TAG_STD_SANPII, EventType.PII_EVENT);
						manager.submit(ToDoItem.ToDoCode.DO_PII_EVENT, piiEvent);
					}
				} catch (AnalyticsException e) {
					// Resetting manager to null keeps isGood(true) true, so initialize can be
					// called again. The original exception is kept as the cause of the new one.
					LOGGER.error("Cannot start data queue manager: ", e);
					manager = null;
					throw new AnalyticsException("Cannot start data queue manager: ", e);
				}
			}
		}
	}
	
	private boolean alreadyInit() {
		return ( manager != null );
	}
	
	/**
	 * Instance-level gate for all queued work. Items are dropped when not running, and any
	 * exception from the manager is logged as a warning, so logging calls never throw to their
	 * caller.
	 */
	void submit(ToDoItem.ToDoCode code, AnalyticsValue av) {
		if ( isGood(false) ) {
			try {
				manager.submit(code, av);
			} catch (Exception ex) {
				LOGGER.warn("Cannot log event: ", ex);
			}
		}          
	}
	
	/**
	 * Provide information about what product's place has just been entered.
	 * @param place place name
	 */
	public static void logPlace(String place) {
		// An invalid name only logs an error and creates no event. A valid one is logged at once
		// through the event's own log().
		String s = GeneralUtil.clean(place);
		if ( GeneralUtil.isValidKey(s) )
			// create a place event and log it
			(new AnalyticsEvent(instance, s, EventType.PLACE)).log();
		else
			LOGGER.error("Place is empty");
	}
	
	/**
	 * Log idle.
	 */
	public static void logIdle() {
		(new AnalyticsEvent(instance, AnalyticsConstants.SAN_TAG_SESSION_IDLE, EventType.PLACE)).log();
	}
	
	/**
	 * Create a new event from given name.
	 * @param name name of new event, must not be empty
	 * @return event
	 */
	public static AnalyticsEvent newEvent(String name) {
		// An invalid name does not produce null: after logging an error, an event with an empty
		// name is still returned.
		String s = GeneralUtil.clean(name);
		if ( ! GeneralUtil.isValidKey(s) ) {
			LOGGER.error("Analytics new event: name is invalid.");
			s = "";
		}
		return new AnalyticsEvent(instance, s, EventType.EVENT);
	}
	
	/**
	 * Create a new command from given name.
	 * @param name name of new command, must not be empty
	 * @return command event
	 */
	public static AnalyticsEvent newCommand(String name) {
		String cmdName = GeneralUtil.clean(name);
		String stdCmd = ClientConstants.SAN_TAG_STD_CMD;
		if ( ! GeneralUtil.isValidKey(cmdName) ) {
			LOGGER.error("Analytics new command: name is invalid.");
			cmdName = "";
			stdCmd = "";
		}
		// Commands always use the fixed name "std-Cmd" and carry the caller's name in "std-Name".
		// An invalid name empties both, giving a command event with an empty name and no std-Name
		// property.
		AnalyticsEvent cmdEv = new AnalyticsEvent(instance, stdCmd, EventType.COMMAND);
		if ( ! cmdName.isEmpty() )
			cmdEv.addProperty(ClientConstants.SAN_TAG_STD_NAME, cmdName);
		return cmdEv;
	}
	
	/**
	 * Create a new error
	 * @param sess Session or null
	 * @param errorCode error code, must not be empty
	 * @param errorMessage error message, may be null
	 * @param componentName name of an associated analytics component
	 * @param componentVer version number of an associated analytics component
	 * @return error event
	 */
	static AnalyticsEvent createErrorEvent(Session sess, String errorCode, String errorMessage, String componentName, String componentVer ) {
		// An empty code still returns an event, but with an empty name and neither code nor
		// message properties. When sess is null, componentName must not be null, since isEmpty is
		// called on it. A session takes priority over a component for choosing the constructor.
		String code = GeneralUtil.clean(errorCode);
		String stdErr = ClientConstants.SAN_TAG_STD_ERROR;
		if ( code.isEmpty() ) {
			LOGGER.error("Analytics new error: error code is empty.");
			stdErr = "";
		}
		// create the error event
		AnalyticsEvent errEv = null;
		if ( sess == null ) {
			if ( componentName.isEmpty() )
				errEv = new AnalyticsEvent(instance, stdErr, EventType.ERROR);
			else
				errEv = new AnalyticsEvent(instance, stdErr, EventType.ERROR, componentName, componentVer);
		} else
			errEv = new AnalyticsEvent(instance, stdErr, sess, EventType.ERROR, componentName, componentVer);
		// The message is attached only along with a valid code, and is left out if it is empty
		// after cleaning.
		if ( !code.isEmpty() ) {
			errEv.addProperty(ClientConstants.SAN_TAG_STD_ERRCODE, code);
			String msg = GeneralUtil.clean(errorMessage);
			if ( !msg.isEmpty() )
				errEv.addProperty(ClientConstants.SAN_TAG_STD_ERRMSG, msg);
		}
		return errEv;
	}
	
	/**
	 * Create a new error
	 * @param errorCode error code
	 * @param errorMessage error message
	 * @return error event
	 */
	public static AnalyticsEvent newError(String errorCode, String errorMessage) {
		return createErrorEvent(null, errorCode, errorMessage, "","");
	}
	
	/**
	 * Groups values by event name and then by property name in whatever map is passed, so the same
	 * routine serves the singleton's map and other callers' maps. It does nothing unless running.
	 * The isCount flag counts only when the entry is first created; later calls use addValue and
	 * store whatever it returns.
	 */
	static void aggValue(String eventName, String propertyName, double value, boolean isCount, Map<String, Map<String, AggregateData>> aggEventMap) {
		if ( isGood(false) ) {
			String s = GeneralUtil.clean(eventName);
			String p = GeneralUtil.clean(propertyName);
			if ( GeneralUtil.isValidKey(s) && GeneralUtil.isValidKey(p) ) {
				// lookup and aggregate data, create and register if not already
				Map<String, AggregateData> propMap;
				propMap = aggEventMap.get(s);
				if ( propMap != null ) {
					AggregateData aggData = propMap.get(p);
					if ( aggData != null )
						propMap.put(p, aggData.addValue(value));
					else
						propMap.put(p, new AggregateData(value, isCount));
				} else {
					propMap = new HashMap<String, AggregateData>();
					propMap.put(p, new AggregateData(value, isCount));
					aggEventMap.put(s, propMap);
				}
			} else
				LOGGER.error("Aggregate value: event name or property name is empty.");
		}
	}
	
	/**
	 * Increments a counter; mainly used for UI actions.
	 * @param eventName name of event
	 * @param propertyName name of property
	 */
	public static void incrementCounter(String eventName, String propertyName) {
		// Each call adds the value 1 with the count flag set. Two calls for ("Save", "clicks")
		// create one entry and then add 1 to it once.
		aggValue(eventName, propertyName, 1, true, aggregateEventMap);
	}
	
	/**
	 * Aggregates data under a specified event and property.
	 * @param eventName name of event
	 * @param propertyName name of property
	 * @param value value associated with the property
	 */
	public static void aggregateValue(String eventName, String propertyName, double value) {
		aggValue(eventName, propertyName, value, false, aggregateEventMap);
	}
	
	/**
	 * Log the aggregated values.
	 */
	public static void logAggregatedValues() {
		// Flushes the singleton's aggregates and those of every registered AnalyticsInterface,
		// then empties their maps.
		sendAggregatedData();
	}
	
	/**
	 * Suspends / pauses all activity.
	 */
	public static void suspend() {
		// Queued like any other item, so it is ignored unless the library is running.
		instance.submit(ToDoItem.ToDoCode.DO_SUSPEND, null);
	}
	
	/**
	 * Resume after suspend.
	 */
	public static void resume() {
		instance.submit(ToDoItem.ToDoCode.DO_RESUME, null);
	}
	
	/**
	 * Commit Analytics data to server.
	 * @return commit result code
	 */
	static int commit() {
		// Returns COMMIT_OK without contacting anything when not running or disabled.
		if ( isGood(false) )
			return instance.manager.commit();
		return COMMIT_OK;
	}
	
	/**
	 * Terminate the library. 
	 */
	public static void terminate() {
		// reset key static values
		noPlaces = false;
		// The static settings are reset first, and term() then ends the session, flushes data and
		// stops the manager. prodKey, userEmail, userLocation, productname and productversion are
		// not reset by either method, so they carry over to a later initialize.
		gateway = null;
		appContext = "";
		customerID = "";
		userID = "";
		prodContext= "";
		prodComponent = "";
		optionalEnabled = true;
		necessaryEnabled = true;
		unclassifiedEnabled = false;
		// reset standard values through internal term()
		instance.term();
	}
	
	/**
	 * Logs one event per event name in the map. A property flagged as counter-only becomes a
	 * single property holding the sum. Any other property, say "load", becomes "load sum", "load
	 * count", "load max", "load min" and "load average", taken from the AggregateData getters. The
	 * map itself is not cleared here.
	 */
	static void sendAggregateValues(Map<String, Map<String, AggregateData>> aggEventMap, Session sess, String componentName, String componentVersion) {
		// loop over the aggregates for each event in the aggregate map
		for ( Map.Entry<String, Map<String, AggregateData>> entry : aggEventMap.entrySet() ) {
			// create and prepare an aggregation event
			AnalyticsEvent event = null;
			// Without a session or component, newEvent cleans and validates the name. The
			// component and session paths pass the key unchanged, and the session path ignores
			// componentName.
			if ( sess == null ) {
				if ( componentName.isEmpty() )
					event = newEvent(entry.getKey());
				else
					event = new AnalyticsEvent(instance, entry.getKey(), EventType.EVENT, componentName, componentVersion);
			} else
				event = new AnalyticsEvent(instance, entry.getKey(), sess, EventType.EVENT);
			// loop over each property for the event in question
			Map<String, AggregateData> propMap = entry.getValue();
			for ( Map.Entry<String, AggregateData> prop : propMap.entrySet() ) {
				// add aggregate data properties to the event
				AggregateData aggData = prop.getValue();
				String propName = prop.getKey();
				if ( aggData.isIncCounterOnly() )
					event.addProperty(propName, aggData.getSum());
				else {
					event.addProperty(propName + ClientConstants.AGGREGATE_SUM, aggData.getSum());
					event.addProperty(propName + ClientConstants.AGGREGATE_CNT, aggData.getCount());
					event.addProperty(propName + ClientConstants.AGGREGATE_MAX, aggData.getMaxValue());
					event.addProperty(propName + ClientConstants.AGGREGATE_MIN, aggData.getMinValue());
					event.addProperty(propName + ClientConstants.AGGREGATE_AVG, aggData.getAverageValue());
				}
			}
			// log the event
			event.log();
		}
	}
	
	private static void sendAggregatedData() {
		// Does nothing unless running, so aggregates gathered before initialize or after disable
		// stay in their maps. The singleton map is cleared only after its events have been logged.
		if ( isGood(false) ) {
			// log the aggregates associated with the singleton (always exists)
			if ( !aggregateEventMap.isEmpty() ) {
				sendAggregateValues(aggregateEventMap, null, "", "");
				aggregateEventMap.clear();
			}
			// log any aggregated values associated with active AnalyticsInterface objects
			for ( AnalyticsInterface sanInterface : analyticsComponents ) {
				sanInterface.logAggregatedValues();
			}
		}
	}
	
	/**
	 * Order matters here. The suspend-term item and the aggregate events have to be submitted
	 * while the manager still exists. The manager is then detached under the lock before
	 * terminate() is called, so other threads see null at once and only one caller can terminate a
	 * given manager.
	 */
	private void term() {
		// ensure the current session is ended (if any)
		instance.submit(ToDoItem.ToDoCode.DO_SUSPEND_TERM, null);
		// send any aggregated data
		sendAggregatedData();
		// clear the active references in preparation for the next round
		analyticsComponents.clear();
		if ( manager != null ) {
			synchronized(this) {
				DataQueueManager t = manager;
				if ( t != null ) {
					manager = null;
					t.terminate();
				}
			}
		}
		sender = null;
		// Clearing disabled lets a library that was disabled by opt-out or a missing product key
		// be initialized again.
		disabled = false;
		optOut = false;
		productEnv.clear();
		sessionEnv.clear();
		mainTagMap.clear();
		// Puts the switches back as a new library has them.
		seedEnableDataMap();
		// reset config overrides
		enablePersistentInterval = false;
		sendInterval = ClientConstants.DEFAULT_SEND_INTERVAL; // default 5 minutes
		// Becomes 15 seconds rather than going back to -1, so the next init() passes a timeout to
		// the manager.
		terminateTimeout = ClientConstants.DEFAULT_TERMINATE_TIME; // 15 seconds
		sendThreshold = -1;
		maxCacheFileCount = -1;
		// Restores the event size limit and the test/internal routing switches to their defaults,
		// so a later initialize starts from production settings unless they are changed again.
		AnalyticsEvent.setMaxEventSize(AnalyticsConstants.DEFAULT_EVENT_SIZE); // 100000 (100K) bytes
		memoryFlushInterval = -1;
		pauseInterval = -1;
		maxMemorySize = -1;
		maxRecordSize = -1;
		waitDelay = 0L;
		maxLastPlaceOrCmdCnt = ClientConstants.MAX_LAST_PLACE_OR_COMMAND_COUNT;
		maxStackTraceItemCnt = ClientConstants.MAX_STACK_TRACE_ITEM_COUNT;
		aggregateEventMap.clear();

		DataSenderMapper.useInternal(false);
		// reset the internal test config override if used
		CacheManager.useInternalCache(false);
		CacheManager.useDevelopmentCache(false);
		CacheManager.setMaxCacheFileSize(ClientConstants.MAX_CACHE_FILE_SIZE); // default
	}
	
	/**
	 * Creates a method-based Session, for (user) task based sessions.
	 * @return session instance
	 * @see AnalyticsSession
	 */
	public static AnalyticsSession newSession() {
		// true marks a method-based session; createSession passes false for a longer-lived one.
		return new AnalyticsSession(instance, true);
	}
	
	/**
	 * Creates a new Session based on an existing session ID (UUID).
	 * This allows additional events which are logically part of an existing session to be created later.
	 * @param session session instance
	 * @return AnalyticsSession instance
	 * @see Session
	 */
	public static AnalyticsSession newSession(Session session) {
		// An invalid session ID is only logged, and a session object is still returned. session
		// must not be null.
		if ( !session.isValid() )
			LOGGER.error("Analytics new session: invalid session ID");
		return new AnalyticsSession(instance, session);
	}
	
	/**
	 * Creates a session-based Session, for longer-lived sessions.
	 * @return session instance
	 */
	public static AnalyticsSession createSession() {
		return new AnalyticsSession(instance, false);
	}
	
	/**
	 * Disables the Analytics Library if for some reason it cannot be used.
	 */
	public static void disable() {
		// Only sets the flag. A running manager is not stopped here, but isGood now fails, so
		// submissions and guarded setters are ignored until terminate().
		instance.disabled = true;
	}
	
	/**
	 * Turns on checksum services to ensure the integrity of data.
	 */
	public static void enableChecksum() {
		// Read only when init() builds the manager, so changes after initialize have no effect on
		// it.
		instance.checksumData = true;
	}
	
	/**
	 * Turns off checksum services.
	 */
	public static void disableChecksum() {
		instance.checksumData = false;
	}
	
	/**
	 * Called by the calling application to switch off the data collection.
	 */
	@Deprecated
	public static void optOut() {
		// Only sets the flag, which takes effect at the next initialize. The disable methods call
		// it once both consent flags are off.
		instance.optOut = true;
	}
	
	/**
	 * Enables the Necessary data
	 */
	public static void enableNecessaryData() {
		// Updates the static flag and key "2", and clears optOut. The manager is told only if it
		// exists, and even then submit drops the item if the library is disabled.
		LOGGER.debug("Enabling Necessary Data: 2");
		necessaryEnabled = true;
		instance.enableDataMap.put("2", true);
		LOGGER.debug("Enabling Analytics: Opt-in");
		instance.optOut = false;
		if ( instance.manager != null )
			instance.submit(ToDoItem.ToDoCode.DO_ENABLE_NECESSARY, null);
	}
	
	/**
	 * Disables the Necessary data
	 */
	public static void disableNecessaryData() {
		LOGGER.debug("Disabling Necessary Data: 2");
		necessaryEnabled = false;
		instance.enableDataMap.put("2", false);
		// Opt-out happens only when both kinds of data are off. For example, calling
		// disableOptionalData and then disableNecessaryData sets optOut on the second call.
		if ( !optionalEnabled ) {
			LOGGER.debug("Disabling Analytics: Opt-Out");
			optOut();
		}
		if ( instance.manager != null )
			instance.submit(ToDoItem.ToDoCode.DO_DISABLE_NECESSARY, null);
	}
	
	/**
	 * Enables the Optional data
	 */
	public static void enableOptionalData() {
		LOGGER.debug("Enabling Optional Data: 3");
		optionalEnabled = true;
		instance.enableDataMap.put("3", true);
		LOGGER.debug("Enabling Analytics: Opt-in");
		instance.optOut = false;
		if ( instance.manager != null )
			instance.submit(ToDoItem.ToDoCode.DO_ENABLE_OPTIONAL, null);
	}
	
	/**
	 * Disables the Optional data
	 */
	public static void disableOptionalData() {
		LOGGER.debug("Disabling Optional Data: 3");
		optionalEnabled = false;
		instance.enableDataMap.put("3", false);
		// Mirrors disableNecessaryData: with necessary data already off, turning optional data off
		// as well opts out.
		if ( !necessaryEnabled ) {
			LOGGER.debug("Disabling Analytics: Opt-Out");
			optOut();
		}
		if ( instance.manager != null )
			instance.submit(ToDoItem.ToDoCode.DO_DISABLE_OPTIONAL, null);
	}
	
	/**
	 * Loads the permissions (necessary, optional etc.) from the configuration
	 */
	public static void loadPermissions() {
		LOGGER.debug("Loading Permissions");
		// Does nothing before initialization; initialize calls it itself once the manager exists
		// and the user has not opted out.
		if ( instance.manager != null )
			instance.manager.loadConfigPermissions();
	}
	
	/**
	 * Enables the Unclassified data
	 */
	public static void enableUnclassifiedData() {
		// Only turns key "0" on; nothing is submitted to a running manager, so the map entry is
		// the only effect.
		if ( !unclassifiedEnabled ) {
			unclassifiedEnabled = true;
		}
		LOGGER.debug("Enabling Unclassified Data: 2");
		instance.enableDataMap.put("0", true);
		if ( instance.manager != null ) {
			instance.enableDataMap.put("0", true);
		}
	}
	
	/**
	 * Adds a string of product environment data.
	 * @param key name
	 * @param value data associated with product environment key
	 */
	public static void addProductInfo(String key, String value) {
		// The value is cleaned, and the key goes through non-standard key validation in
		// addProductInfoItem.
		addProductInfoItem(key, new EventData(GeneralUtil.clean(value)), false);
	}
		
	/**
	 * Adds a numeric product environment data.
	 * @param key name associated with product environment key
	 * @param value data associated with the product environment key
	 */
	public static void addProductInfo(String key, double value) {
		addProductInfoItem(key, new EventData(value), false);
	}
	
	/**
	 * Adds a structured product environment data map or list.
	 * @param key name
	 * @param value map or list value
	 */
	public static void addProductInfo(String key, AnalyticsValue value) {
			
		// Before initialization the map or list is merged into productEnv and marked as logged.
		// After initialization it is named and submitted to the manager. value must not be null.
		if ( !instance.disabled ) {
			String name = GeneralUtil.validateNonStandardProdEnvKey(key);
			if ( name.isEmpty() )
				LOGGER.error("Failed to add product environment data because of invalid key " + key);
			else {
				if ( instance.manager == null ) { 
					Product.updateListOrMap(name, value.getEventType() == EventType.PROD_ENV_MAP, instance.productEnv, value.getData(), false, false, null);
					value.setLogged();
				} else {
					value.setName(name);
					instance.submit(ToDoItem.ToDoCode.DO_PROD_ENV, value); 
				}
			}
		} else 
			LOGGER.warn("Could not add product environment data as Analytics has been disabled.");
	}
	
	private static void addProductInfoItem(String key, EventData value, boolean stdProdEnvKey) {
		// Where the entry goes depends on the phase: before init it is put into productEnv, where
		// a later value under the same key replaces it; after init it is submitted as an
		// AnalyticsValue.
		if ( !instance.disabled ) {

			String evKey;
			// Only addStandardProductEnv passes true, so its reserved std- keys skip the
			// validation that keys given by callers must pass.
			if ( !stdProdEnvKey ) {
				evKey = GeneralUtil.validateNonStandardProdEnvKey(key);
				if ( evKey.isEmpty() ) {
					LOGGER.warn("Failed to add product environment data because of invalid key '" + key + "'");
					return;
				}
			} else
				evKey = key;
			if ( instance.manager == null )
				instance.productEnv.put(evKey, value);
			else
				instance.submit(ToDoItem.ToDoCode.DO_PROD_ENV, new AnalyticsValue(evKey, value));
		} else
			LOGGER.warn("Could not add product environment data as Analytics has been disabled.");
	}
	
	private static void addStandardProductEnv(String fullProdVersion, AnalyticsApplicationLanguage appLanguage) {
		// Called by initialize while no manager exists, so every entry lands in productEnv.
		// appLanguage must be non-null when not opted out. The opt-out branch also forces noPlaces
		// to true.
		if ( !instance.optOut ) {
			if ( optionalEnabled )
				addProductInfoItem(ClientConstants.SAN_TAG_STANDARD_OPT_OPTIONAL_KEY, new EventData("true"), true);
			else
				addProductInfoItem(ClientConstants.SAN_TAG_STANDARD_OPT_OPTIONAL_KEY, new EventData("false"), true);
			if ( necessaryEnabled )
				addProductInfoItem(ClientConstants.SAN_TAG_STANDARD_OPT_NECESSARY_KEY, new EventData("true"), true);
			else              
				addProductInfoItem(ClientConstants.SAN_TAG_STANDARD_OPT_NECESSARY_KEY, new EventData("false"), true);
			addProductInfoItem(ClientConstants.SAN_TAG_STANDARD_OPT_OUT_KEY, new EventData("false"), true);
			addProductInfoItem(ClientConstants.SAN_TAG_STANDARD_FULL_PRODUCT_VERSION_KEY, new EventData(fullProdVersion), true);
			addProductInfoItem(ClientConstants.SAN_TAG_STANDARD_APP_LANGUAGE_KEY, new EventData(appLanguage.getAppLanguage()), true);
		} else {
			addProductInfoItem(ClientConstants.SAN_TAG_STANDARD_OPT_OUT_KEY, new EventData("true"), true);
			addProductInfoItem(ClientConstants.SAN_TAG_STANDARD_OPT_NECESSARY_KEY, new EventData("false"), true);
			addProductInfoItem(ClientConstants.SAN_TAG_STANDARD_OPT_OPTIONAL_KEY, new EventData("false"), true);
			noPlaces = true;
		}
	}
	
	/**
	 * New product environment map
	 * @return AnalyticsValue instance
	 */
	public static AnalyticsValue newMapValue() {
		return new AnalyticsValue(EventType.PROD_ENV_MAP);
	}
	
	/**
	 * New product environment list
	 * @return AnalyticsValue instance
	 */
	public static AnalyticsValue newListValue() {
		return new AnalyticsValue(EventType.PROD_ENV_LIST);
	}
	
	/**
	 * Adds a single piece of session-level data, where the data value is a string.
	 * If same key is used multiple times, latest value supersedes previous values.
	 * @param key key associated with session environment data
	 * @param value data
	 */
	public static void addSessionEnvInfo(String key, String value) {
		// Stored only before initialization; a later call with the same key replaces the earlier
		// value.
		addSessionEnvInfoItem(key, new EventData(GeneralUtil.clean(value)));
	}
	
	/**
	 * Adds a single piece of session-level data, where the data value is a numeric value.
	 * If same key is used multiple times, latest value supersedes previous values.
	 * @param key key associated with session environment data
	 * @param value data associated with session environment key
	 */
	public static void addSessionEnvInfo(String key, double value) {
		addSessionEnvInfoItem(key, new EventData(value));
	}
	
	private static void addSessionEnvInfoItem(String key, EventData value) {
		// Only applies before initialize, so session data added later is silently ignored.
		if ( isGood(true) ) {
			String s = GeneralUtil.clean(key);
			if ( GeneralUtil.isValidKey(s) )
				sessionEnv.put(s, value);
			else
				LOGGER.error("Failed to add session environment data because of invalid key.");
		}
	}
	
	/**
	 * Adds a tag under the given category; a tag already present in the category is not added again.
	 * @param cat category
	 * @param name name of tag
	 */
	public static void addTag(AnalyticsTagCategory cat, String name) {
		// Only applies before initialize. cat must not be null.
		if ( isGood(true) )
			addNewTag(cat.getCategory(), name, mainTagMap);
	}
	
	/**
	 * Validity is checked on the cleaned value, while the list stores and compares the value as
	 * passed. Each category's list is created with its first tag, and the TreeMap keeps categories
	 * sorted.
	 */
	static void addNewTag(String key, String value, Map<String, List<String>> tagMap) {
		String s = GeneralUtil.clean(value);
		if ( GeneralUtil.isValidKey(s) ) {
			List<String> tagList = tagMap.get(key);
			if ( tagList != null ) {
				if ( !tagList.contains(value) )
					tagList.add(value);
			} else {
				tagList = new ArrayList<String>();
				tagList.add(value);
				tagMap.put(key, tagList);
			}
		} else
			LOGGER.warn("Invalid tag name " + value);
	}
	
	/**
	 * Looks up by the category string and compares the value exactly as passed; a missing category
	 * gives false.
	 */
	static boolean existsInMainTagMap(AnalyticsTagCategory cat, String value) {
		boolean found = false;
		List<String> tagList = mainTagMap.get(cat.getCategory());
		if ( tagList != null ) {
			found = tagList.contains(value);
		}
		return found;
		
	}
	
	static void startSessionWithSessionData(Session session, SessionData sessData) {
		// Has no running check, so it needs an existing manager.
		instance.manager.startSessionWithSessionData(session, sessData);
	}
	
	void setDataSender(DataSender sender) {
		this.sender = sender;
	}
	
	boolean isRunning() {
		// False when no manager exists; otherwise it reports whether the manager is still alive.
		return manager != null ? manager.isAlive() : false;
	}
	
	/**
	 * Set the maximum cache size (file count)
	 * @param size maximum
	 */
	public static void setCacheSize(int size) {
		// Proceed only if analytics have been enabled 
		if ( isGood(true) ) {
			if ( size > 0 ) {
				// Ends up as the given count; 5 gives 5 * 1048576 / 1048576 = 5. Zero or negative
				// values are rejected and logged.
				instance.maxCacheFileCount = size * 1024 * 1024 / (1024 * 1024);
			} else
				LOGGER.error("setCacheSize() called with invalid value: " + size);
		}
	}
	
	/**
	 * Enable persistent mode for send interval.
	 */
	public static void enablePersistentInterval() {
		// Proceed only if analytics have been enabled 
		if ( isGood(true) )
			instance.enablePersistentInterval = true;
	}
	
	/**
	 * Set the send interval.
	 * @param value interval value (e.g. 5)
	 * @param timeUnit interval time unit (e.g. MINUTES)
	 */
	public static void setSendInterval(int value, TimeUnit timeUnit) {
		// Proceed only if analytics have been enabled 
		if ( isGood(true) ) {
			int secs;
			// Only DAYS, HOURS, MINUTES and SECONDS are converted; any other unit is logged and
			// leaves sendInterval unchanged. For example, 2 HOURS gives 2 * 60 * 60 = 7200
			// seconds.
			if ( timeUnit == TimeUnit.DAYS )
				secs = value * 24 * 60 * 60;
			else if ( timeUnit == TimeUnit.HOURS )
				secs = value * 60 * 60;
			else if ( timeUnit == TimeUnit.MINUTES )
				secs = value * 60;
			else if ( timeUnit == TimeUnit.SECONDS )
				secs = value;
			else {
				LOGGER.error("setSendInterval: time unit not supported: " + timeUnit);
				return;
			}
			LOGGER.debug("setSendInterval: sendInterval = " + secs + " seconds");
			instance.sendInterval = secs;
		}
	}
	
	/**
	 * Sets the send threshold.
	 * @param size threshold in MB
	 */
	public static void setSendThreshold(int size) {
		// Proceed only if analytics have been enabled 
		if ( isGood(true) ) {
			// Converts megabytes to bytes, so 3 becomes 3 * 1024 * 1024 = 3145728 before it is
			// handed to setInternalSendThreshold.
			if ( size > 0 )
				setInternalSendThreshold(size * 1024 * 1024);
			else
				LOGGER.error("setSendThreshold() called with invalid size: " + size + "");
		}
	}
	
	/**
	 * Get the endpoint identifier.
	 * @return ID or empty string
	 */
	public static String getEndpointIdentifier() {
		// Returns an empty string when not running; otherwise the endpoint comes from the manager.
		if ( isGood(false) )
			return instance.manager.getEndpoint().retrieveEndpoint();
		return "";
	}
	
	/**
	 * Get the last server access time, provided by the current DataQueueManager
	 * @return time or -1
	 */
	public static long getLastServerAccessTime() {
		// -1 means not running. The time comes from the current manager, so it starts over after
		// terminate and a new initialize.
		if ( isGood(false) )
			return instance.manager.getLastServerAccessTime();
		return -1;
	}
	
	/**
	 * Get the last active time, provided by the current DataQueueManager
	 * @return time or -1
	 */
	public static long getLastActiveTime() {
		if ( isGood(false) )
			return instance.manager.getLastActiveTime();
		return -1;
	}
	
	/**
	 * Set the Client wait time (in secs)
	 * @param waitTimeSecs time in secs
	 */
	static void setWaitTime(long waitTimeSecs) {
		// No isGood check: it goes straight to a manager that exists even if the library is
		// disabled, and does nothing before initialize.
		if ( instance.manager != null )
			instance.manager.setWaitTime(waitTimeSecs);
	}
	
	/**
	 * Disables sending of place events.
	 */
	public static void disablePlaces() {
		// Read only by init(), so it must be called before initialize.
		if ( isGood(true) )
			noPlaces = true;
	}
	
	/**
	 * Set Analytics to use internal UAT server and cache
	 */
	public static void useInternalServer() {
		// Both switches are reset by term(), so they have to be set again before each initialize.
		if ( isGood(true) ) {
			DataSenderMapper.useInternal(true);
			// set internal test cache
			CacheManager.useInternalCache(true);
		}
	}
	
	public static void setCacheDirectory( String cacheDir ) {
		// Only applies before initialize. A missing directory is still used; the two branches
		// differ only in the log level and message.
		if ( isGood(true) ) {
			if ( cacheDir != null && !cacheDir.isEmpty() ) {
				File dir = new File(cacheDir);
				if ( IOUtils.exists(dir) ) {
					PersistentStorage.setAlternatePSDir( cacheDir );
					LOGGER.info( "Set cache directory to: " + cacheDir);
				} else {
					// use the directory anyway, it may be created later
					PersistentStorage.setAlternatePSDir( cacheDir );
					LOGGER.warn( "Cache directory does not exist, using it anyway: " + cacheDir);
				}
			} else
				LOGGER.warn( "Cache directory is null or emtpy");
		}
	}
	
	static final void setInternalMemoryFlushInterval(int flushIntervalSecs) {
		// Zero or negative values are ignored. These internal setters have no isGood check and
		// take effect only at the next init().
		if ( flushIntervalSecs > 0)
			instance.memoryFlushInterval = flushIntervalSecs;
	}
	
	// set pause between runs interval in secs
	static final void setInternalPauseInterval(int pauseIntervalSecs) {
		if ( pauseIntervalSecs > 0 )
			instance.pauseInterval = pauseIntervalSecs;        
	}
	
	// set maximum memory storage in bytes
	static final void setInternalMaxMemorySize(int sz) {
		if ( sz > 0 )
			instance.maxMemorySize = sz;
	}
	
	// set maximum record size in bytes
	static final void setInternalMaxRecordSize(int sizeInBytes) {
		if ( sizeInBytes > 0 )
			instance.maxRecordSize = sizeInBytes;
	}
	
	// set send threshold in bytes
	static final void setInternalSendThreshold(int sizeInBytes) {
		if ( sizeInBytes > 0 ) {
			// Non-positive sizes are ignored, which keeps -1 and so the manager's default.
			instance.sendThreshold = sizeInBytes;
			LOGGER.debug("Set sendThreshold = " + sizeInBytes + " bytes");
		}
	}
	
	// Set the wait delay time in milliseconds; internal use for testing
	static final void setWaitDelay(long msec) {
		// No validation; the value is passed to the manager at the next init() and reset to 0 by
		// term().
		waitDelay = msec;
	}
	
	// Set the max last place or last command history count, default is 10
	static final void setMaxLastPlaceOrCmdCnt(int count) {
		// No validation. The value is handed to the manager in init(), and term() restores 10.
		maxLastPlaceOrCmdCnt = count;
	}
	
	// Set the max stack trace item count, default is 50
	static final void setMaxStackTraceItemCnt(int count) {
		// No validation. The value is read through getMaxStackTraceItemCnt, and term() restores
		// 50.
		maxStackTraceItemCnt = count;
	}
	
	// Get the max stack trace item count
	static final int getMaxStackTraceItemCnt() {
		return maxStackTraceItemCnt;
	}
	
	/**
	 * Sets the configurator URL.
	 * @param url url of configurator
	 */
	static void setConfigurator(String url) {
		// Passes the URL straight on without cleaning it or checking isGood.
		ConfigLoader.setConfigurator(url);
	}
	
	// Utility method for testing; internal dev servers/caches are used rather than production ones
	static final void enableDebug() {
		// Of these two switches, term() resets only the development cache one.
		DataSenderMapper.useDevelopmentServer(true);
		CacheManager.useDevelopmentCache(true);
	}
	
	/**
	 * Get event data, formatted in JSON format, from client internal data structures
	 * @return JSON data or null
	 */
	public static final String pullData() {
		// Returns null when not running; otherwise the JSON comes from the manager.
		if ( isGood(false) )
			return instance.manager.pullData();
		return null;
	}
	
	/**
	 * Send and/or cache the event data
	 * @param data event data
	 */
	public static final void pushData(String data) {
		// Ignored when not running; otherwise the manager sends and/or caches the data.
		if ( isGood(false) )
			instance.manager.pushData(data);
	}
	
	/**
	 * Gets the product key, as set by {@link #setProductKey(String)}
	 * @return product key
	*/
	public static String getProductKey() {
		return prodKey;
	}
	
	/**
	 * Get the product name (as specified to the Analytics API).
	 * @return product name or null
	 */
	public static String getProductName() {
		return productname;
	}
	
	/**
	 * Get the product version (as specified to the Analytics API).
	 * @return product version or null
	 */
	public static String getProductVersion() {
		return productversion;
	}

	/**
	 * Method to check if the URL's connection is ok. 
	 * The server's reply is written to the given output location.
	 *
	 * @param url       -> The URL endpoint of the server
	 * @param outputLocation -> The result output location, can be 
	 *		"stdout",
	 *		"stderr",
	 *		"/path/to/file.txt" or
	 *		"file://path/to/file.txt"
	 * @return          -> The HTTP server response
	 */
	public static int testConnections(String url, String outputLocation){
		// Sends one request with a fresh HttpDataSender and works whether or not the library is
		// initialized. The HTTP code is returned whichever output is chosen.
		HttpDataSender testConnection = new HttpDataSender(url);
		
		String jsonData = testConnection.getFromServer();
		
		int httpResponse = testConnection.getServerResponse();
		String outStdOut = "stdout";
		String outStdErr = "stderr";
		String outFile = outputLocation;
		
		// matches() needs the whole string to match, so only exactly "stderr" or "stdout" print to
		// a console stream.
		if(outputLocation.matches(outStdErr)){
			System.err.println(jsonData);
			return httpResponse;
		}else if (outputLocation.matches(outStdOut)){
			System.out.println(jsonData);
			return httpResponse;
		}
		if(!(outFile.toLowerCase().startsWith("file://"))){
			outFile = "file://" + outFile;
		}
		FileDataSender resultFile = new FileDataSender(outFile);
		resultFile.connect();
		// The file sender decompresses what it is given, so the reply is compressed first.
		byte[] zipped = GeneralUtil.compress(jsonData);
		resultFile.send(zipped, zipped.length, true, false);
		resultFile.disconnect();
		
		return httpResponse;
	}
}
