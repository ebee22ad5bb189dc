/*
 * Holds a product's configuration as received from the Analytics server and cached in persistent
 * storage, and answers lookups against it. Plain settings and inhibit names come from a flat JSON
 * object through parseSettings, while permissions and legal classifications come through
 * parseNewSettings. Both parse into maps the caller supplies, which the caller can then compare
 * with the in-memory copy (haveSettingsChanged, haveNewSettingsChanged) and write to storage
 * (saveSettings, saveNewSettings). loadSettings fills the in-memory maps from storage views scoped
 * by the product, version and platform given at construction. getSetting, isInhibited, isEnabled
 * and isEnabledPE read only those in-memory maps, which start empty, so they find nothing until
 * loadSettings, the two permission setters or setDebugData have run.
 */
package com.siemens.plm.bitools.analytics.sdk;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.siemens.plm.bitools.analytics.sdk.PersistentStorage.EventPermissionView;
import com.siemens.plm.bitools.analytics.sdk.PersistentStorage.LegalView;
import com.siemens.plm.bitools.analytics.sdk.PersistentStorage.PEPermissionView;
import com.siemens.plm.bitools.analytics.sdk.PersistentStorage.ProductInhibitView;
import com.siemens.plm.bitools.analytics.sdk.PersistentStorage.ProductSettingView;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages product settings maintained as standard BI Tools product inhibits
 * and settings as well as legal classifications, product specific permissions and
 * event specific permissions, as maintained by the Analytics server.
 */
 class ConfigManager {
    /**
     * A day in seconds: 24 * 60 * 60 = 86400.
     */
    static final long ONE_DAY = 24 * 60 * 60;

    /**
     * Looked up by the name "SanLogger" rather than by class, so this class logs through the same
     * logger that DataLogger uses.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");

    /**
     * Setting name to typed value (number or string), read by both getSetting overloads; filled by
     * loadSettings or replaced outright by setDebugData.
     */
    private Map<String, EventData> settingData = new HashMap<>();
    /**
     * Legal classifications keyed by classification id; isEnabled and isEnabledPE resolve a
     * permission's classification through this map, falling back to the id "0".
     */
    private Map<String, LegalClassification> legalData = new HashMap<>();
    /**
     * Event permissions keyed by event name, matching how parseNewSettings keys them by each
     * entry's "event" field.
     */
    private Map<String, EventPermission> eventPermissionData = new HashMap<>();
    /**
     * Product environment permissions keyed by the "env" value of each entry.
     */
    private Map<String, EventPermission> pePermissionData = new HashMap<>();
    /**
     * Inhibit names in the order received; isInhibited only tests membership, but
     * haveSettingsChanged compares positions, so the order matters there.
     */
    private List<String> inhibitNames = new LinkedList<>();

    /**
     * These three select which product-scoped storage views are read and written; only the
     * constructor sets them.
     */
    private String product = null;
    private String version = null;
    private String platform = null;

    ConfigManager(final String product, final String version, final String platform) {
        this.product = product;
        this.version = version;
        this.platform = platform;
    }

    /**
     * Sets the saved data as the internal data values - used by test code.
     */
    void setDebugData(Map<String, EventData> data, List<String> names){
      // The given map and list are kept as references, not copied, so later changes the caller
      // makes to them are seen by the lookups here; anything loaded before is dropped.
      settingData = data;
      inhibitNames = names;
    }

    /**
     * Returns a setting's value
     * @param name The name of a setting
     * @param def Default value
     * @return Returns the setting's value or if not found the default
     * If the value is not integer based
     */
    int getSetting(final String name, int def) {
      // Every branch below overwrites this initial zero.
      int result = 0;
      EventData obj = settingData.get(name);

      if(obj != null){
        // A setting that exists with a non-numeric type falls back to def just like a missing one,
        // but is also logged as an error.
        if(obj.getDataType() != EventDataType.EVNT_DATA_TYPE_NUM) {
          LOGGER.error("Setting is not a number");
          result = def;
        } else {
          // The int cast drops any fractional part toward zero, e.g. a stored 2.9 gives 2.
          result = (int)obj.getNumData();
          LOGGER.trace(MessageFormat.format("Found integer setting {0} = {1}", name, result));
        }
      } else {
        result = def;
      }
      return result;
    }

    /**
     * Returns a setting's value
     * @param name The name of a setting
     * @param def Default value
     * @return Returns the setting's value or if not found the default
     * If the value is string based
     */
    String getSetting(final String name, String def) {
        String result = "";
        EventData obj = settingData.get(name);

        if(obj != null){
          if(obj.getDataType() != EventDataType.EVNT_DATA_TYPE_STR) {
            LOGGER.error("Setting is not a string");
          } else {
            // The string is returned as stored; numeric settings are not converted to text.
            result = obj.getStrData();
            LOGGER.trace(MessageFormat.format("Found string setting {0} = {1}", name, result));
          }
        } else {
          result = def;
        }
        return result;
    }

    /**
     * Load the saved settings from the given persistent storage
     * @param ps An instance of a persistent storage object
     */
    void loadSettings(PersistentStorage ps) {
        LOGGER.trace("Loading settings from PS");

        // first do the settings
        final ProductSettingView view = ps.getProductSettingView(this.product, this.version, this.platform);
        // Each key in the stored view is copied in, overwriting an in-memory setting of the same
        // name; in-memory keys absent from storage are kept.
        final List<String> psKeys = view.getKeys();
        for (String key : psKeys) {
            settingData.put(key, view.getValue(key));
            LOGGER.trace("Adding setting from PS " + key);
        }

        // An empty view is only logged; whatever settings are already in memory stay as they were.
        if (psKeys.isEmpty()) {
            LOGGER.trace("There are no settings to load");
        }

        // next the inhibit names list
        final ProductInhibitView inhibitView = ps.getProductInhibitView(this.product, this.version, this.platform);
        // Any exception while reading the inhibit array is caught and logged at trace level only,
        // so the permission and legal data below are still loaded.
        try {
            final ArrayNode array = inhibitView.getArray();
            if (array != null) {
                for (JsonNode n : array) {
                    // Array elements that are not text are skipped.
                    if (n.isTextual()) {
                        final String s = n.asText();
                        // Names are appended rather than replaced, so loading twice into the same
                        // instance lists each name twice.
                        inhibitNames.add(s);
                        LOGGER.trace("Adding inhibit name: " + s);
                    }
                }
            } else {
                // A missing array is not treated as an error; inhibitNames keeps what it already
                // held.
                LOGGER.trace("There are no inhibit array to load");
            }
        } catch (Exception e) {
            LOGGER.trace("Failed to get inhibit view array: " + e.getMessage());
        }

        // and then all the new classifications
        final LegalView legalView = ps.getLegalView();
        // The legal view is requested with no product, version or platform, unlike both permission
        // views.
        final EventPermissionView evPermView = ps.getEventPermissionView(this.product, this.version, this.platform);
        final PEPermissionView pePermView = ps.getPEPermissionView(this.product, this.version, this.platform);

        // Like the settings, all three copies merge into the existing maps: matching keys are
        // overwritten and other keys already present stay.
        for (Entry<String, LegalClassification> setting : legalView.getLegalData().entrySet())
        {
            legalData.put(setting.getKey(), setting.getValue());
        }
        for (Entry<String, EventPermission> setting : pePermView.getPEPermissionData()
                .entrySet()) {
            pePermissionData.put(setting.getKey(), setting.getValue());
        }
        for (Entry<String, EventPermission> setting : evPermView.getPermissionData()
                .entrySet()) {
            eventPermissionData.put(setting.getKey(), setting.getValue());
        }
    }
    
    /**
     * Merges rather than replaces: holding keys {a, b} and merging {b, c} leaves {a, b, c}, with
     * the incoming value for b.
     */
    public void setEventPermissionData(final Map<String, EventPermission> perms) {
      for (Entry<String, EventPermission> setting : perms
          .entrySet()) {
        eventPermissionData.put(setting.getKey(), setting.getValue());
      }

    }
    
    /**
     * Same merge rule as setEventPermissionData, applied to the product environment permissions.
     */
    public void setPEPermissionData(final Map<String, EventPermission> perms) {
      for (Entry<String, EventPermission> setting : perms
          .entrySet()) {
        pePermissionData.put(setting.getKey(), setting.getValue());
      }
    }

    /**
     * Parse a flat JSON structure representing the settings for a product.
     * @param tbl Table where the settings are saved
     * @param names List where inhibits are saved
     * @param data String of data to parse
     */
    void parseSettings(final Map<String, EventData> tbl, final List<String> names, final String data) {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode tree = null;

        LOGGER.trace("Parsing configuration settings");

        // A parse failure is logged and leaves tree null, so the method returns without touching
        // tbl or names.
        try {
            tree = mapper.readTree(data);
        } catch (Exception e) {
            LOGGER.error("Exception parsing configuration data: " + e.getMessage());
        }
        if (tree == null) return;

        // fields() walks only an object's members; a top-level array or scalar has none, so
        // nothing is added.
        Iterator<Entry<String, JsonNode>> iter = tree.fields();
        while (iter.hasNext()) {
            Entry<String, JsonNode> item = iter.next();
            String key = item.getKey();
            JsonNode node = item.getValue();
            // Example: {"inhibit":["a",7,"b"],"limit":5,"mode":"x","on":true} appends "a" and "b"
            // to names, puts limit as the number 5.0 and mode as the string "x" into tbl, and
            // skips the number 7 and the boolean on.
            if (ClientConstants.SETTING_INHIBIT.equals(key)) {
                // there can be one or more inhibit names specified
                if (node.isArray()) {
                    for (JsonNode e : node) {
                        if (e.isTextual()) {
                            names.add(e.asText());
                        }
                    }
                } else if (node.isTextual()) {
                    names.add(node.asText());
                }
            } else {
                // Values that are neither number nor text, such as booleans, null, objects and
                // arrays, are not stored.
                if (node.isNumber()) {
                    // Every JSON number, integral or not, is stored through asDouble.
                    tbl.put(key, new EventData(node.asDouble()));
                    LOGGER.trace(MessageFormat.format("Adding numeric settings {0} = {1}", key, node.asDouble()));
                } else if (node.isTextual()) {
                    String val = node.asText();
                    tbl.put(key, new EventData(node.asText()));
                    LOGGER.trace(MessageFormat.format("Adding string setting {0} = {1}", key, val));
                }
            }
        }
    }

    /**
     * Parse a flat JSON structure representing the permission and
     * legal classification data from the server
     * @param evMap - The hash to place the event permission data in
     * @param peMap - The hash to place the PE permission data in
     * @param lcMap - The hash to place the legal classification data in
     * @param data - The JSON string containing the data
     */
    void parseNewSettings(final Map<String, EventPermission> evMap, final Map<String, EventPermission> peMap,
            final Map<String, LegalClassification> lcMap, final String data) {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode tree = null;

        LOGGER.trace("Parsing configuration settings");

        // As in parseSettings, a parse failure is logged and the maps are left unchanged.
        try {
            tree = mapper.readTree(data);
        } catch (Exception e) {
            LOGGER.error("Exception parsing configuration data: " + e.getMessage());
        }
        if (tree == null) return;

        Iterator<Entry<String, JsonNode>> iter = tree.fields();
        while (iter.hasNext()) {
            Entry<String, JsonNode> item = iter.next();
            String key = item.getKey();
            JsonNode node = item.getValue();
            // Only the keys EventPermissions, EnvironmentPermissions and LegalClassifiers are
            // read, each as an array of objects; other keys, non-array values and non-object
            // elements are ignored.
            if (AnalyticsConstants.SAN_TAG_PERMISSIONS.equals(key)) {
                if (node.isArray()) {
                    for (JsonNode e : node) {
                        if (e.isObject()) {
                            // The identifier, classifier and event fields are read as text; the
                            // classifier becomes the permission's classification, which later
                            // selects an entry in the legal data.
                            String ident = e.get("identifier").asText();
                            String cls = e.get("classifier").asText();
                            String event = e.get("event").asText();
                            // Keyed by event name, so when two entries name the same event the
                            // later one stays in evMap.
                            evMap.put(event,
                                    new EventPermission().id(ident).classification(cls).event(event));
                        }
                    }
                }
            } else if (AnalyticsConstants.SAN_TAG_PE_PERMISSIONS.equals(key)) {
                if (node.isArray()) {
                    for (JsonNode e : node) {
                        if (e.isObject()) {
                            String ident = e.get("identifier").asText();
                            String cls = e.get("classifier").asText();
                            String envval = e.get("env").asText();
                            // Keyed by the env value; a later entry with the same value replaces
                            // an earlier one.
                            peMap.put(envval,
                                    new EventPermission().id(ident).classification(cls).env(envval));
                        }
                    }
                }
            } else if (AnalyticsConstants.SAN_TAG_LEGAL.equals(key)) {
                if (node.isArray()) {
                    for (JsonNode e : node) {
                        if (e.isObject()) {
                            // The flags are read with asBoolean, so a JSON boolean or the text
                            // "true" both give true.
                            LegalClassification lc =
                                    new LegalClassification().id(e.get("identifier").asText())
                                            .description(e.get("description").asText())
                                            .active(e.get("active").asBoolean())
                                            .enforced(e.get("enforced").asBoolean())
                                            .display(e.get("display").asBoolean())
                                            .initial(e.get("initial").asBoolean());

                            // Keyed by identifier, the id that isEnabled and isEnabledPE match
                            // against a permission's classification.
                            lcMap.put(lc.getId(), lc);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells whether the permission and legal data from the server has changed or not
     * @param evMap The newly obtained event permission data
     * @param peMap The newly obtained PE permission data
     * @param lcMap The newly obtained legal classification data
     * @return True if the number of entries in any of the new maps differs
     * from what is currently in memory
     */
    boolean haveNewSettingsChanged(final Map<String, EventPermission> evMap, final Map<String, EventPermission> peMap,
            final Map<String, LegalClassification> lcMap) {
        // All three checks run without returning early, so each differing map gets its own log
        // line.
        boolean workdone = false;
        if (evMap.size() != eventPermissionData.size()) {
            LOGGER.trace("Event Permissions have changed");
            workdone = true;
        }
        if (peMap.size() != pePermissionData.size()) {
            LOGGER.trace("Product Environment Permissions have changed");
            workdone = true;
        }
        if (lcMap.size() != legalData.size()) {
            LOGGER.trace("Legal classifications have changed");
            workdone = true;
        }
        return workdone;
    }

    /**
     * Tells whether the settings data from the server has changed or not
     * @param tbl The newly obtained settings data
     * @param names The newly obtained inhibit list
     * @return True if the updated data is different then the data in memory (contents
     * of the map and list are different)
     */
    boolean haveSettingsChanged(final Map<String, EventData> tbl, final List<String> names) {
        // The settings go first: a size difference, an in-memory key missing from tbl, or a value
        // that EventData.equals rejects each means changed; with equal sizes, checking every
        // in-memory key against tbl also rules out extra keys in tbl.
        if (tbl.size() != settingData.size()) return true;
        for (Entry<String, EventData> entry : settingData.entrySet()) {
            Object val = tbl.get(entry.getKey());
            if (val != null) {
                if (!val.equals(entry.getValue())) return true;
            } else return true;
        }

        if (names.size() != inhibitNames.size()) return true;
        // The inhibit lists are compared position by position, so a new ["a","b"] against an
        // in-memory ["b","a"] counts as changed, and a null name in the new list counts as
        // changed.
        for (int i = 0; i < names.size(); i++) {
            String n = names.get(i);
            if (n == null || !n.equals(inhibitNames.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Saves the newly obtained settings
     * @param ps An instance of the persistent storage manager
     * @param evMap A hash of the newly obtained event permissions data
     * @param peMap A hash of the newly obtained PE permission data  
     * @param lcMap A table containing the newly obtained set of settings 
     */
    void saveNewSettings(final PersistentStorage ps, final Map<String, EventPermission> evMap,
            final Map<String, EventPermission> peMap, final Map<String, LegalClassification> lcMap) {
        LOGGER.trace("Saving new settings to PS");

        // update persistent storage
        final EventPermissionView evPermView = ps.getEventPermissionView(this.product, this.version, platform);
        // Each permission view is loaded from its new map before persist is called on it.
        evPermView.loadMap(evMap);
        evPermView.persist();

        final PEPermissionView pePermView = ps.getPEPermissionView(this.product, this.version, platform);
        pePermView.loadMap(peMap);
        pePermView.persist();

        // An answer without legal classifications leaves the stored ones as they are.
        if (!lcMap.isEmpty()) {
            final LegalView legalView = ps.getLegalView();
            legalView.loadMap(lcMap);
            legalView.persist();
        }
    }

    /**
     * Saves the newly obtained settings 
     * @param ps An instance of the persistent storage manager
     * @param tbl A table containing the newly obtained set of settings
     * @param names A table containing the newly obtained set of inhibits 
     */
    void saveSettings(final PersistentStorage ps, final Map<String, EventData> tbl, final List<String> names) {
        LOGGER.trace("Saving settings to PS");

        // settings
        ProductSettingView view = ps.getProductSettingView(this.product, this.version, platform);
        // Only keys present in tbl are written; this loop removes nothing from the stored view.
        for (Entry<String, EventData> entry : tbl.entrySet()) {
            LOGGER.trace("Saving setting for " + entry.getKey());
            view.setValue(entry.getKey(), entry.getValue());
        }

        // inhibit names
        ProductInhibitView inhibitView = ps.getProductInhibitView(this.product, this.version, this.platform);
        ArrayNode array = inhibitView.getArray();
        if (array != null) {
            // The stored array is emptied and refilled in place, so it ends up holding exactly
            // names in their order; when the view has no array the inhibit names are not written.
            array.removeAll();
            for (final String s : names) {
                array.add(s);
            }
        } else {
            LOGGER.trace("Saving settings to PS: no inhibit array");
        }
    }

    /**
     * Tells us whether or not the given product environment data may be sent,
     * based on the legal classification assigned to it
     * @param key The product environment name
     * @param evEnablementMap A hash of legal classification ids and their values
     * @return True if the classification is enforced; otherwise the value given
     * for the classification in the map (false if that value is null), or the
     * classification's initial value if the map has no entry for it. Returns
     * false if no classification is found.
     */
    boolean isEnabledPE(final String key, final Map<String, Boolean> evEnablementMap) {
        LegalClassification serversays=null;
        EventPermission allowable = pePermissionData.get(key);
        boolean enabled=false;

        // Resolution runs key to permission to classification id to legalData; a key with no
        // permission falls back to classification "0".
        if(allowable!=null) {
            final String classifierid = allowable.getClassification();
            serversays = legalData.get(classifierid);
        }
        else {
            LOGGER.warn("CM-Legal: PE '"+key+"', not found in permission data..");
            // get 0 class
            serversays = legalData.get("0");
        }
        // With no classification found, even through the "0" fallback, the answer is false.
        if(serversays==null) {
            LOGGER.warn("CM-Legal: Event '"+key+"', no classification found");
            return false;
        }
        // Example: PE "disk" has classification "2"; if "2" is enforced the result is true
        // whatever the map holds; otherwise {"2": false} or {"2": null} give false, and a map
        // without "2" gives the classification's initial value.
        if(serversays.isEnforced())
            enabled = true;
        else {
            final String lckey = serversays.getId();
            if(evEnablementMap.containsKey(lckey)) {
                if(evEnablementMap.get(lckey)==null) {
                    enabled=false;
                    LOGGER.trace("CM-Legal: PE '"+key+"', id: '"+lckey+"', is: "+enabled);
                }
                else {
                    enabled = evEnablementMap.get(lckey).booleanValue();
                    LOGGER.trace("CM-Legal: PE '"+key+"', id: '"+lckey+"', enabled is: "+enabled);
                }
            }
            else
                enabled = serversays.isInitial();
        }
        return enabled;
    }

    /**
     * Tells us whether or not the given event may be sent, based on the
     * legal classification assigned to it
     * @param key The event name
     * @param evEnablementMap A hash of legal classification ids and their values
     * @return True if the classification is enforced; otherwise the value given
     * for the classification in the map (false if that value is null), or the
     * classification's initial value if the map has no entry for it. Returns
     * false if no classification is found.
     */
    boolean isEnabled(final String key, final Map<String, Boolean> evEnablementMap) {
        LegalClassification serversays=null;
        // Same decision as isEnabledPE, but keyed by the event permissions instead of the product
        // environment permissions.
        EventPermission allowable = eventPermissionData.get(key);
        boolean enabled=false;

        if(allowable!=null) {
            final String classifierid = allowable.getClassification();
            serversays = legalData.get(classifierid);
            LOGGER.trace("CM-Legal: Event '"+key+"', found in permission data: "+classifierid);
        }
        else {
            String checker="";
            // Builds a quoted, comma-separated list of every known event name, e.g. 'a','b', for
            // the warning below.
            for(String check:eventPermissionData.keySet()) {
                checker +="'"+check+"',";
            }
            LOGGER.warn("CM-Legal: Event '"+key+"', not found in permission data: {}", checker);
            // get 0 class
            serversays = legalData.get("0");
        }
        if(serversays==null) {
            LOGGER.warn("CM-Legal: Event '"+key+"', no classification found");
            return false;
        }
        if(serversays.isEnforced()) {
            LOGGER.trace("CM-Legal: Event '"+key+"', is enforced");
            enabled = true;
        }
        else {
            // The map is looked up by classification id, not by event name: event "save"
            // classified "3" is decided by the entry for "3".
            final String lckey = serversays.getId();
            if(evEnablementMap.containsKey(lckey)) {
                if(evEnablementMap.get(lckey)==null) {
                    enabled=false;
                    LOGGER.trace("CM-Legal: PE '"+key+"', id: '"+lckey+"', is: "+enabled);
                }
                else {
                    enabled = evEnablementMap.get(lckey).booleanValue();
                    LOGGER.trace("CM-Legal: PE '"+key+"', id: '"+lckey+"', enabled is: "+enabled);
                }
            }
            else {
                LOGGER.trace("CM-Legal: Event '"+key+"', using initial");
                enabled = serversays.isInitial();
            }
        }
        return enabled;
    }

    /**
     * Looks for the event's setting in the hash of settings and returns
     * whether or not the given setting is disabled/inhibited.
     * @param key The name of the setting that we're looking for
     * @return Returns true if the key is found (means that it's disabled)
     */
    boolean isInhibited(final String key) {
        // Exact, case-sensitive match by equals, scanning the list in order.
        return inhibitNames.contains(key);
    }
}
