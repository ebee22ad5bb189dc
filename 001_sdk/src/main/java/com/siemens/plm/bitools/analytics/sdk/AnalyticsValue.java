/*
 * Collects named properties for one analytics record in insertion order, along with an event type,
 * an optional component name and version, a session and a running estimate of the record's
 * serialized size. The public addValue calls clean the value and pass through addToPropertyList,
 * which refuses new properties once setLogged has been called. addProperty then cleans and
 * validates the key, enforces a 200-property cap and grows the size estimate. addInternalProperty
 * skips the logged check but still goes through the same cap, discard flag and key validation.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An analytics value.
 * 
 * It may have data fields, and an optional session.
 *
 */
public class AnalyticsValue {
	
	private static final Logger  LOGGER = LoggerFactory.getLogger("SanLogger");
	/**
	 * The LinkedHashMap keeps properties in the order added; a repeated key replaces the old
	 * value, but the size estimate and property count still grow.
	 */
	private Map<String, EventData> data = new LinkedHashMap<>();
	private String name = "";
	private EventData prodData = null;
	private Session  session = Analytics.SAN_DEFAULT_SESSION;
	protected boolean  alreadyLogged = false;
	private EventType eventType = EventType.UNKNOWN;
	private int estimatedSize = 0;
	private int propertyCount = 0;
	/**
	 * When true, addProperty drops every property without logging; the four-argument constructor
	 * sets it when the raw name fails key validation.
	 */
	protected boolean discard = false;
	private String componentName;
	private String componentVersion;
	private SessionData sessionData = null;

	AnalyticsValue(EventType type) {
		this.eventType = type;
		this.componentName="";
		this.componentVersion="";                
	}
	

    AnalyticsValue(String name , EventType type ) {   
        this(name,type,"","");
    }

	AnalyticsValue(String name,  EventData value) {
		this.name = name;
		prodData = value;
	}

        
    AnalyticsValue(String name, EventType type, String componentName , String componentVersion) {  
        
       // With a non-empty component the stored name becomes component_name, so component "cad" and
       // name "open" give "cad_open". The validity check and size estimate below use the
       // unprefixed name, so that example adds header size + 4 + 7.
       if(componentName.isEmpty()) {
          this.name = name;
       } else {
          this.name = componentName + "_" + name;
       }
             
		this.eventType = type;
		this.componentName = componentName;
		this.componentVersion = componentVersion;
		discard = !GeneralUtil.isValidKey(name);
		estimatedSize = JsonRecordUtil.getEventHeaderJsonSize() + name.length() + 7;
	}

	
	void setName(String s) { name = s; }
	
	Session getSession() { return session; }

	void setSession(Session sess) { session = sess; }
		
	void setLogged() {alreadyLogged = true;}
	
        Map<String, EventData> getData() { return data; }
	
	String getName() { return name; };
	
	/**
	 * True only for EVENT, COMMAND and ERROR; any other type, including the UNKNOWN default, is
	 * not mapped.
	 */
	boolean isMapped() { return ((eventType == EventType.EVENT) || 
			                     (eventType == EventType.COMMAND) || 
	 		                     (eventType == EventType.ERROR)); }
	
	EventType getEventType() { return eventType; }

	int getEstimatedSize() { return estimatedSize; }
	
	EventData getProdData() { return prodData; }

	public AnalyticsValue addValue( String key, String value) {
		addToPropertyList( key, new EventData(GeneralUtil.clean(value)));
		return this;
	}

	public AnalyticsValue addValue( String key, double value) {
		addToPropertyList(key, new EventData(value));
		return this;
	}
	
	/**
	 * Adds a property with the given key and an empty value.
	 */
	public AnalyticsValue addValue(String value) {
		// The argument is the key, so addValue("x") stores key "x" with an empty string value.
		addToPropertyList(value, new EventData(""));
		return this;
	}
	
        protected void addToPropertyList(String key, EventData  value) {
            
    			if (!alreadyLogged) {
    				addProperty(key, value);
    			}
    			else {
            LOGGER.error("Add property with a re-used event");
    			}
        }

	private void addProperty(String key, EventData value) {
		// The cap is checked before discard and key validation, and only successful additions
		// raise the count, so rejected keys use none of the 200 slots.
		if (propertyCount >= AnalyticsConstants.MAX_EVENT_PROPERTY_COUNT) {
			LOGGER.error("Number of properties exceeds maximum");
			return;
		}
		if ( !discard ) {
			String cleanKey = GeneralUtil.clean(key);
			if ( GeneralUtil.isValidKey(cleanKey) ) {
				data.put(cleanKey, value);
				// Each property adds key length plus the value's estimated length plus 3; key "id"
				// with a value estimating 5 adds 10.
				estimatedSize += cleanKey.length();
				estimatedSize += value.estimateLength() + 3;
				++propertyCount;
			} else {
			    LOGGER.error("Could not add property because the key name is invalid");			
			}
		}
	}


        /**
         * Adds a property even if the event has already been logged.
         */
        protected void addInternalProperty(String key, EventData value) {
                addProperty(key, value);
        }

       
        EventData getValue(String propKey) {
             return data.get(propKey);
        }
	public String getComponentName() {
		return this.componentName;
	}
	public void setComponentName(String name) {
		this.componentName = name;
	}
	public String getComponentVersion() {
		return this.componentVersion;
	}
	public void setComponentVersion(String version) {
		this.componentVersion=version;
	}

	public SessionData getSessionData() {
		return sessionData;
	}

	public void setSessionData(SessionData sessionData) {
		this.sessionData = sessionData;
	}

}
