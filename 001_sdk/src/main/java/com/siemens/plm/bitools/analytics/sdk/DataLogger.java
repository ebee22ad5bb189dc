/*
 * Collects analytics data in four parts and assembles them into one JSON payload. Static fields
 * such as product, SDK version and ids go to the top level; product environment values and client
 * context each merge into one flat map carrying its own timestamp; session markers, events and
 * custom data are appended as separate records to a list. toJSONObject combines these, placing the
 * static fields first and then the records under "rt", the client context under "ce" and the
 * product environment data under "pe", and toJSON or toJSONString serialize the result
 * gzip-compressed or plain. No method here removes collected data, so every add call builds on
 * what the instance already holds.
 */
package com.siemens.plm.bitools.analytics.sdk;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages formatting data into the required JSON
 * payload format required by the Teamcenter Analytics system. Generated data
 * is stored internally and can be converted to a byte array in a compressed
 * JSON format, or a standard JSON string format.
 */
class DataLogger
{
    /**
     * Same "SanLogger" name that ConfigManager uses, so both classes log through one logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");

    /**
     * Insertion-ordered, so the top-level keys appear in the order they were added; adding a key
     * again replaces its earlier value.
     */
    private Map<String, Object> staticData = new LinkedHashMap<>();
    /**
     * One flat map for all product environment data; each addProductData call merges into it, so
     * "t" and "std-Incremental" reflect only the latest call.
     */
    private Map<String, Object> productData = new LinkedHashMap<>();
    /**
     * Flat client context map, merged the same way and placed under "ce".
     */
    private Map<String, Object> clientData = new LinkedHashMap<>();
    /**
     * Records in call order; each is its own map, so unlike the two maps above nothing here is
     * overwritten.
     */
    private List<Map<String, Object>> rtData = new ArrayList<>();

    /**
     * Create the static data to be added to all the formatted data.
     * @param product Information identifying the product
     * @param endpointID Endpoint identifier for the endpoint
     * @param customerID Unique ID of the sender that is assigned by the server
     * @param userID Unique user ID assigned by server to correlate product usage back to a disambiguated user
     * @param prodContext Product-scoped fields to associate with every event sent by the SDK for that product
     * @param prodComponent Component namespace under product-scope to associate with every event sent by the SDK
     * @return Returns an instance of this logger
     */
    DataLogger addStaticDataItems(final Product product, final String endpointID, final String customerID,
            final String userID, final String prodContext, final String prodComponent)
    {
        staticData.put(AnalyticsConstants.SAN_TAG_PRODUCT_NAME, product.getName());
        staticData.put(AnalyticsConstants.SAN_TAG_PRODUCT_VERSION, product.getVersion());
        staticData.put(AnalyticsConstants.SAN_TAG_PRODUCT_PLATFORM, product.getPlatform());
        staticData.put(AnalyticsConstants.SAN_TAG_SDK_VER, SDKVersion.get());
        staticData.put(AnalyticsConstants.SAN_TAG_ENDPOINT, endpointID);
        // "tv" is always the number 3.
        staticData.put(AnalyticsConstants.SAN_TAG_PROTOCOL_VERSION, AnalyticsConstants.PROTOCOL_VERSION);
        // customerID, prodContext and prodComponent must be non-null since isEmpty is called on
        // them; "u" is written whenever "c" is, even for an empty userID, and neither appears for
        // an empty customerID.
        if (!customerID.isEmpty()) {
            staticData.put(AnalyticsConstants.SAN_TAG_CUSTOMER_ID, customerID);
            staticData.put(AnalyticsConstants.SAN_TAG_USER_ID, userID);
        }
        if (!prodContext.isEmpty()) {
            staticData.put(AnalyticsConstants.SAN_TAG_PRODUCT_CONTEXT, prodContext);
        }
        if (!Analytics.mainTagMap.isEmpty()) {
            // The map object itself is stored, so its contents at serialization time are what gets
            // sent.
            staticData.put(AnalyticsConstants.SAN_TAG_PRODUCT_TAG, Analytics.mainTagMap);
        }
        if (!prodComponent.isEmpty()) {
            staticData.put(AnalyticsConstants.SAN_TAG_PRODUCT_COMPONENT, prodComponent);
        }

        return this;
    }

    /**
     * Add in the component name and version strings - these are placed in the
     * static data section.
     * @param componentName Name to add to be associated to data
     * @param componentVersion Version to add to be associated to data
     * @return Returns an instance of this logger
     */
    DataLogger addComponentInfo(final String componentName, final String componentVersion)
    {
        // Calling again replaces the earlier "can" and "cav" values.
        staticData.put(AnalyticsConstants.SAN_TAG_COMPONENT_ANALYTICS_NAME, componentName);
        staticData.put(AnalyticsConstants.SAN_TAG_COMPONENT_ANALYTICS_VERSION, componentVersion);

        return this;
    }

    /**
     * Add in a checksum value - this is placed in the static data section.
     * @param cksum The checksum to add
     * @return Returns an instance of this logger
     */
    DataLogger addChecksumInfo(final String cksum)
    {
        // A later call replaces the earlier checksum.
        staticData.put("ck", cksum);
        return this;
    }

    /**
     * Takes the given key and event data and converts this to the correct
     * event data format specified in the JSON payload format specified by
     * the server.
     * @param key A key part of a key-value pair which is the name portion
     * @param value A value found in an event's data hash
     */
    private void addOneValue(final String key, final EventData value)
    {
        // Only string and number values are accepted for product data; any other type is logged as
        // an error and left out.
        switch (value.getDataType()) {
            case EVNT_DATA_TYPE_STR:
                productData.put(key, value.getStrData());
                break;
            case EVNT_DATA_TYPE_NUM:
                productData.put(key, value.getNumData());
                break;
            default:
                LOGGER.error(MessageFormat.format(
                        "Product data key {0} having invalid data type: {1}", key,
                        value.getDataType()));
                break;
        }
    }

    /**
     * Add in product data (aka product events) - this is placed in
     * the accumulated data that will then be sent periodically.
     * @param timestamp Timestamp value
     * @param data Events data
     * @param incremental Tells whether this is a slice of a bigger PE data set
     * (incremental) or the last (and most valued) slice (complete)
     * @return Returns an instance of this logger
     */
    DataLogger addProductData(final String timestamp, final Map<String, EventData> data, final boolean incremental)
    {
        // A null or empty map adds nothing, not even the timestamp.
        if (data != null && !data.isEmpty()) {
            productData.put(AnalyticsConstants.SAN_TAG_DATA_TIMESTAMP, timestamp);
            for (Entry<String, EventData> e : data.entrySet()) {
                EventData value = e.getValue();
                // Null values are skipped without a log message.
                if (value != null) {
                    addOneValue(e.getKey(), value);
                }
            }
            // The flag is stored as the string "true" or "false", not a JSON boolean; e.g. {a}
            // added incrementally and then {b} as complete leaves pe with the second call's t,
            // both a and b, and std-Incremental "false".
            if (incremental) {
                addOneValue(ClientConstants.SAN_TAG_STANDARD_INCREMENTAL_PE_KEY, new EventData("true"));
                LOGGER.debug("Added incremental PE");
            }
            else {
                addOneValue(ClientConstants.SAN_TAG_STANDARD_INCREMENTAL_PE_KEY, new EventData("false"));
                LOGGER.debug("Added full PE");
            }
        }
        else
            LOGGER.debug("DataLogger addProductData: no PE to add");

        return this;
    }

    /**
     * Add in client data (context-data) - this is placed in
     * the stored data.
     * @param timestamp Timestamp value
     * @param client Server-side logging context (e.g., context-data)
     * @return Returns an instance of this logger
     */
    DataLogger addClientDataItems(final String timestamp, final ClientInformation client)
    {
        // getDataMap must return a non-null map; an empty one adds nothing, not even the
        // timestamp.
        Map<String, String> dataMap = client.getDataMap();

        if (!dataMap.isEmpty()) {
            clientData.put(AnalyticsConstants.SAN_TAG_DATA_TIMESTAMP, timestamp);
            for (Entry<String, String> entry : dataMap.entrySet()) {
                clientData.put(entry.getKey(), entry.getValue());
            }
        }

        return this;
    }

    /**
     * Add in session-level custom data and session-level tags (if
     * they exist)
     * @param entry A hash containing the current set of data for the
     * session - add to it
     * @param sessData Data that was set for the lifetime of the session.
     */
    void addSessionLevelData(final Map<String, Object> entry, final SessionData sessData)
    {
        final String customerID = sessData.getCustomerID();
        // "scid" needs a non-empty customer id and "suid" additionally a non-empty user id, so a
        // user id without a customer id is dropped.
        if (!customerID.isEmpty()) {
          entry.put(AnalyticsConstants.SAN_TAG_DATA_SESSION_CUSTOMER_ID, customerID);

          final String userID = sessData.getUserID();
          if (!userID.isEmpty()) {
            entry.put(AnalyticsConstants.SAN_TAG_DATA_SESSION_USER_ID, userID);
          }
        }
        // check for any session level tags
        final Map<String, List<String>> sessTags = sessData.getSessTagMap();
        // A non-null tag map is added even when it holds no tags.
        if (sessTags != null) {
          entry.put(AnalyticsConstants.SAN_TAG_DATA_SESSION_TAG, sessTags);
        }
    }

  /**
   * Add in session data - this is placed in the accumulated data that will
   * then be sent periodically.
   * @param timestamp Timestamp value
   * @param session A session instance
   * @param value A session modifier, normally "start", "end"
   * or "checkpoint"
   * @param sessData Data that was set for the lifetime of the session.
   * @return Returns an instance of this logger
   */
    DataLogger addSessionData(final String timestamp, final Session session, final String value,
            final SessionData sessData)
    {
        // Insertion order gives the record layout t, s, the optional scid, suid and spt, then g,
        // e.g. {"t":..., "s":..., "g":"start"} when sessData is null.
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put(AnalyticsConstants.SAN_TAG_DATA_TIMESTAMP, timestamp);
        entry.put(AnalyticsConstants.SAN_TAG_DATA_SESSION_ID, session.toString());

        if (sessData != null) {
            addSessionLevelData(entry, sessData);
            LOGGER.debug(MessageFormat.format(
                "Added session-level data to 'place' {0} for session {1}", value, session));
        }

        entry.put(AnalyticsConstants.SAN_TAG_DATA_GO, value);

        rtData.add(entry);
        return this;
    }

    /**
     * Add in the operation data - this is placed the accumulated data that will
     * then be sent periodically.
     * @param timestamp Timestamp value
     * @param session A session instance
     * @param key The name (key) of the event that occurred
     * @param data A hash map of key-value pairs that help describe the event
     * @param sessionEnv A hash map that contains data that modifies the session (like file size)
     * @param sessData Data that was set for the lifetime of the session.
     * @return Returns an instance of this logger
     */
    DataLogger addMapData(final String timestamp, final Session session, final String key,
            final Map<String, EventData> data, final Map<String, EventData> sessionEnv,
            final SessionData sessData)
    {
        // Record layout in insertion order: t, s, the optional session-level keys, "m" for the
        // event name, then "v" and "se" when their maps are non-empty.
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put(AnalyticsConstants.SAN_TAG_DATA_TIMESTAMP, timestamp);
        entry.put(AnalyticsConstants.SAN_TAG_DATA_SESSION_ID, session.toString());

        if (sessData != null) {
            addSessionLevelData(entry, sessData);
            LOGGER.debug(MessageFormat.format(
                    "Added session-level data to event '{0}'  for session {1}",
                    key, session));
        }

        entry.put(AnalyticsConstants.SAN_TAG_DATA_MAP, key);

        // data and sessionEnv must be non-null; an empty one omits its key instead of writing an
        // empty object.
        if (!data.isEmpty()) {
            Map<String, Object> eventData = buildEventData(data);
            if (eventData != null)
                entry.put(AnalyticsConstants.SAN_TAG_DATA_VALUE, eventData);
        }
        if (!sessionEnv.isEmpty()) {
            Map<String, Object> sessEnvData = buildEventData(sessionEnv);
            if (sessEnvData != null) {
                entry.put(AnalyticsConstants.SAN_TAG_SESSION_ENV, sessEnvData);
            }
        }
        rtData.add(entry);

        return this;
    }

    /**
     * Add in any custom data (per-operation) - this is placed in the
     * accumulated data that will then be sent periodically.
     * @param timestamp Timestamp value
     * @param session A session instance
     * @param key The string name of the data
     * @param value The value converted to a string
     * @param sessTags Tags that were set for the lifetime of the session.
     * @return Returns an instance of this logger
     */
    DataLogger addCustomData(final String timestamp, final Session session, final String key, final String value,
            final Map<String, List<String>> sessTags)
    {
        // A plain HashMap, so unlike the other record types the key order of this record in the
        // JSON is not fixed.
        Map<String, Object> entry = new HashMap<>();
        entry.put(AnalyticsConstants.SAN_TAG_DATA_TIMESTAMP, timestamp);
        entry.put(AnalyticsConstants.SAN_TAG_DATA_SESSION_ID, session.toString());

        // Takes the tag map directly rather than SessionData, so custom records never carry "scid"
        // or "suid".
        if (sessTags != null) {
            entry.put(AnalyticsConstants.SAN_TAG_DATA_SESSION_TAG, sessTags);
        }

        // "b" holds the data's name and "v" its value already turned into text.
        entry.put(AnalyticsConstants.SAN_TAG_DATA_BLOB, key);
        entry.put(AnalyticsConstants.SAN_TAG_DATA_VALUE, value);

        rtData.add(entry);

        return this;
    }

    /**
     * Converts the given object to a compressed format JSON byte array.
     * @param data The data to convert
     * @return Returns a compressed byte stream
     */
    static byte[] convertToJSON(final Object data)
    {
        final ObjectMapper mapper = new ObjectMapper();
        final ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream before toByteArray runs; closing writes the
        // gzip trailer, so reading bs inside the block would give an incomplete stream.
        try (OutputStream zs = new GZIPOutputStream(bs)) {
            mapper.writeValue(zs, data);
        } catch (Exception e) {
            // On any failure an empty array is returned instead of partial output.
            LOGGER.error("Cannot convert data to JSON. Exception: ", e);
            return new byte[0];
        }

        return bs.toByteArray();
    }

    /**
     * Converts the given data into a standard (non-compressed) JSON string
     * format
     * @param data The data to convert to JSON
     * @return Returns the JSON string
     */
    static String convertToJSONString(final Object data)
    {
        final ObjectMapper mapper = new ObjectMapper();
        try {
            // Failures are logged and turn into an empty string.
            return mapper.writeValueAsString(data);
        } catch (Exception e) {
            LOGGER.error("Cannot convert data to JSON. Exception: ", e);
            return "";
        }
    }

    /**
     * Converts all the data that was collected to a compressed JSON format
     * byte stream
     * @return Returns the converted byte stream
     */
    byte[] toJSON()
    {
        // With nothing collected toJSONObject returns null, which Jackson writes as the JSON text
        // null, so the result is the compressed form of that text.
        return convertToJSON(toJSONObject());
    }

    /**
     * Converts all the data that was collected into a JSON formatted string
     * @return Returns the converted string
     */
    String toJSONString()
    {
        // With nothing collected this returns the text "null".
        return convertToJSONString(toJSONObject());
    }

    /**
     * Converts the various hashes that contains the data to be uploaded
     * into a final JSON object structure.
     * @return A new object that can be easily converted by a JSON conversion
     * method. Returns null if no data has been collected
     */
    Map<String, Object> toJSONObject()
    {
        Map<String, Object> map = new LinkedHashMap<>();

        // Static data alone does not count: without at least one client, product or record entry
        // the method returns null.
        if (clientData.isEmpty() && productData.isEmpty() && rtData.isEmpty())
            return null;

        // Static keys are copied first, so they lead the payload ahead of rt, ce and pe.
        for (Entry<String, Object> entry : staticData.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }

        if (!rtData.isEmpty()) {
            // The list is new, but it holds the same record maps that rtData holds.
            List<Object> records = new ArrayList<>();
            for (Map<String, Object> entry : rtData) {
                records.add(entry);
            }
            map.put(AnalyticsConstants.SAN_TAG_RT_DATA, records);
        }
        if (!clientData.isEmpty())
            map.put(AnalyticsConstants.SAN_TAG_CLIENT_ENV, clientData);
        if (!productData.isEmpty()) {
            LOGGER.debug("DataLogger: adding PE");
            map.put(AnalyticsConstants.SAN_TAG_PRODUCT_ENV, productData);
        }
        else
            LOGGER.debug("DataLogger: pe is empty");

        return map;
    }

    /**
     * Converts static data into a standard JSON string format
     * @return The converted string. Returns an empty string if there is no
     * static data or the data cannot be converted
     */
    String staticDataToJSON()
    {
        // An empty static map gives "" rather than "{}".
        if (!staticData.isEmpty()) {
          return convertToJSONString(staticData);
        } else {
          return "";
        }
    }

    /**
     * Processes one data item, figures out what is the data type
     * and saves this in a new object
     * @param newData The table where this new data is to be placed
     * @param key The key to use to place the data into the table
     * @param value Some kind of data to process and save
     */
    private void addOneEventData(final Map<String, Object> newData, final String key,
            final EventData value)
    {
        // Unlike addOneValue, string arrays and map arrays are accepted here too; a type outside
        // these four cases is left out without a log message.
        switch (value.getDataType()) {
            case EVNT_DATA_TYPE_STR:
                newData.put(key, value.getStrData());
                break;
            case EVNT_DATA_TYPE_NUM:
                newData.put(key, value.getNumData());
                break;
            case EVNT_DATA_TYPE_STR_ARRAY:
                newData.put(key, value.getStrArrayData());
                break;
            case EVNT_DATA_TYPE_MAP_ARRAY:
                newData.put(key, value.getMapArrayData());
                break;
        }
    }

    /**
     * Build an object that contains all the data in the data parameter
     * but without the EventData class being involved.
     * @param data The key-value pairs of the PL sent event
     * @return A newly built object that contains all the data in the data
     * parameter but without the EventData class being involved. Returns
     * null if there was no data in the data parameter
     */
    private Map<String, Object> buildEventData(final Map<String, EventData> data)
    {
        // Null values are skipped, so an empty input gives null while an input whose values are
        // all null gives an empty map.
        if (!data.isEmpty()) {
            Map<String, Object> newData = new LinkedHashMap<>();
            for (Entry<String, EventData> e : data.entrySet()) {
                EventData value = e.getValue();
                if (value != null) {
                    addOneEventData(newData, e.getKey(), value);
                }
            }
            return newData;
        } else
            return null;
    }

}
