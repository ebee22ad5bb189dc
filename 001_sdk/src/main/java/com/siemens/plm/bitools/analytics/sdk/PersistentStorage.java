/*
 * Keeps a per-user JSON settings file in memory as a Jackson tree and hands out View objects that
 * read and edit parts of that tree. The tree holds top-level client values, a "Products" array of
 * per-product objects and a "LegalClassifiers" array. open locates, loads and parses the file, or
 * builds a default tree, and keeps the file handle only when opened for update. Views must be
 * created after open, because their constructors read root and productArray. close(dirty) writes
 * the whole tree back over the truncated file. Static lists of event and product-environment
 * names, filled by the setters at the end under two locks, are merged into the maps the permission
 * views build.
 */
package com.siemens.plm.bitools.analytics.sdk;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for interacting with the persistent storage file.
 *
 */
final class PersistentStorage
{
	/**
	 * Guards the four static event-name lists; peDataLock below guards the four PE lists.
	 */
	private static final ReentrantLock eventDataLock = new ReentrantLock();
	private static final ReentrantLock peDataLock = new ReentrantLock();

	/**
	 * Evaluated once at class load; it selects the directory layout in createPSDirFromBase and the
	 * default file name in getFilePath.
	 */
	private static final boolean IS_WINDOWS = OSUtils.isWindows();

	private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");
	
	/**
	 * Parsed top-level object of the file; null until open succeeds, and replaced by a default
	 * tree when the file is empty or has no "Products" array.
	 */
	private ObjectNode root = null;
	/**
	 * Points into root; open resets it, and ProductView appends new product entries to it.
	 */
	private ArrayNode productArray = null;
	private ArrayNode classifiersArray = null;
	/**
	 * Set lazily by the first EventPermissionView and not reset by open, so later views reuse
	 * whatever array it already holds.
	 */
	private ArrayNode eventPermissionArray = null;

	/**
	 * Set lazily by the first PEPermissionView; like eventPermissionArray, open does not reset it.
	 */
	private ArrayNode pePermissionArray = null;

	/**
	 * Non-null only while the file is held open for update; close writes the tree only through
	 * this handle.
	 */
	private SanFile file = null;

	/**
	 * Keyed by event name and shared by every EventPermissionView made from this instance, so
	 * entries accumulate across views and loadMap calls.
	 */
	private Map<String, EventPermission> permissionData = new HashMap<String, EventPermission>();

	/**
	 * Immutable product/version/platform triple that getProductKeys returns for each complete
	 * product entry.
	 */
	static class ProductKey
	{
		private String product;
		private String version;
		private String platform;
		
		ProductKey(String product, String version, String platform)
		{
			this.product = product;
			this.version = version;
			this.platform = platform;
		}
		
		String getProduct()
		{
			return product;
		}
		
		String getVersion()
		{
			return version;
		}
		
		String getPlatform()
		{
			return platform;
		}
	}
	
	/**
	 * Base for all views: map is the JSON object a view edits, and every accessor returns null or
	 * false when map is null, which happens when the constructor found nothing to attach to. isNew
	 * records whether the constructor had to create the node.
	 */
	abstract class View 
	{
		protected ObjectNode map;
		protected boolean isNew;
		
		View()
		{
			map = null;
			isNew = false;
		}
		
		/**
		 * Converts the stored node by type: text becomes string EventData, and any number becomes
		 * double EventData, so a stored 3 returns EventData(3.0). Booleans, objects and arrays are
		 * logged and yield null, as does a missing key.
		 */
		EventData getValue(String key)
		{
			if (map != null) 
			{
				JsonNode val = map.get(key);
				if (val != null) 
				{
					if (val.isTextual()) 
					{
						String strVal = val.asText();
						LOGGER.trace(MessageFormat.format("Get text value of {0} returns {1}", key, strVal));
						return new EventData(strVal);
					}
					else if (val.isNumber()) 
					{
						LOGGER.trace(MessageFormat.format("Get numeric value of {0} returns {1}", key, val.asDouble()));
						return new EventData(val.asDouble());
					}
					else 
					{
						LOGGER.error(MessageFormat.format("Failed to getValue of {0}: got unexpected value type", key));
					}
				}
			}
			else
				LOGGER.trace("getValue with no map");
			return null;
		}
		
		boolean setValue(String key, String value)
		{
			LOGGER.trace(MessageFormat.format("Setting PS key {0} to {1}", key, value));
			if (map != null) 
			{
				map.put(key, value);
				return true;
			}
			LOGGER.error("setValue with no map");
			return false;
		}
		
		/**
		 * The node type written follows the EventData type; value must be non-null, since its type
		 * is read before the map check.
		 */
		boolean setValue(String key, EventData value)
		{
			LOGGER.trace(MessageFormat.format("Setting PS key {0} to {1}", key, value));
			if (map != null) {
				switch (value.getDataType()) {
				case EVNT_DATA_TYPE_STR:
					map.put(key, value.getStrData());
					return true;
				case EVNT_DATA_TYPE_NUM:
					map.put(key, value.getNumData());
					return true;
				default:
					LOGGER.error("Unknown value type in setValue");
					return false;
				}
			} else {
				LOGGER.error(MessageFormat.format("setValue for key {0} with no map", key));
				return false;
			}
		}
		
		/**
		 * Returns true only when the key existed and was removed.
		 */
		boolean removeValue(String key)
		{
			LOGGER.trace(MessageFormat.format("Removing PS key {0}", key));
			if (map != null) 
			{
				return (map.remove(key) != null);
			}
			return false;
		}
		
		/**
		 * Compares the text form of whatever node is stored, so a numeric node can match a string
		 * written the way Jackson prints that number.
		 */
		boolean verifyValue(String key, String value)
		{
			LOGGER.trace(MessageFormat.format("Verifying PS key {0} as {1}", key, value));
			if (map != null) 
			{
				JsonNode s = map.get(key);
				return ((s != null) && s.asText().equals(value));
			} 
			return false;
		}

		/**
		 * Stricter than the string overload: the node type must match the EventData type, and
		 * numbers are compared with GeneralUtil.isAlmostEqual rather than ==.
		 */
		boolean verifyValue(String key, EventData val)
		{
			LOGGER.trace(MessageFormat.format("Verifying PS key {0} as {1}", key, val));
			if (map != null) 
			{			
				JsonNode s = map.get(key);
				if (s != null) {
					switch (val.getDataType()) {
					case EVNT_DATA_TYPE_STR:
						return (s.isTextual() && s.asText().equals(val.getStrData()));
					case EVNT_DATA_TYPE_NUM:
						return (s.isNumber() && (GeneralUtil.isAlmostEqual(s.asDouble(), val.getNumData())));
					default:
						break;
					}
				} 					
			} else {
				LOGGER.error(MessageFormat.format("Verify value for key {0} called with PS not open", key));
			}
			return false;
		}

		boolean isNew()
		{
			return isNew;
		}
	}

	/**
	 * Edits the top-level root directly, so client keys sit beside "Products" and
	 * "LegalClassifiers"; map is null if no file has been opened.
	 */
	class ClientView extends View 
	{
		ClientView()
		{
			map = root;
		}
	}
	
	/**
	 * Attaches to the product entry's "Values" object and creates it when absent. ProductView may
	 * also append the product entry itself, but isNew here reflects only the creation of "Values".
	 */
	class ProductEnvView extends View
	{
		ProductEnvView(String product, String version, String platform)
		{
			if (productArray == null) {
				LOGGER.debug("No product array in PS for product view");
				return;
			}
			ProductView pv = new ProductView(product, version, platform);
			if (pv.map != null) {
				ObjectNode p = (ObjectNode)pv.map.get("Values");
				if (p == null) {
					p = (new ObjectNode(JsonNodeFactory.instance));
					pv.map.set("Values", p);
					isNew = true;
				}
				map = p;
			}
		}

		/**
		 * Returns field names in the object's insertion order, or an empty list when the view has
		 * no map.
		 */
		List<String> getProductEnvironmentKeys()
		{
			List<String> list;

			list = new LinkedList<String>();
			if (map != null)
			{
				Iterator<String> iter = map.fieldNames();
				while(iter.hasNext())
					list.add(iter.next());
			}
			return list;
		}

		/**
		 * Empties the "Values" object while leaving it attached to the product entry, so a later
		 * close writes an empty object.
		 */
		void clear()
		{
			if (map != null)
				map.removeAll();
		}
	}

	/**
	 * Same pattern as ProductEnvView, but attached to the product's "Settings" object.
	 */
	class ProductSettingView extends View
	{

		ProductSettingView(String product, String version, String platform)
		{
			if (productArray == null) {
				LOGGER.debug("Product array doesn't exist in PS for product view");
				return;
			}
			ProductView pv = new ProductView(product, version, platform);
			if (pv.map != null) {
				ObjectNode p = (ObjectNode)pv.map.get(ClientConstants.PRODUCT_SETTINGS);
				if (p == null) {
					p = new ObjectNode(JsonNodeFactory.instance);
					pv.map.set(ClientConstants.PRODUCT_SETTINGS, p);

					isNew = true;
				}
				map = p;
			}
		}

		List<String> getKeys()
		{
			List<String> list = new LinkedList<String>();
			if (map != null)
			{
				Iterator<String> iter = map.fieldNames();
				while(iter.hasNext())
					list.add(iter.next());

			} else {
				LOGGER.debug("There are no settings in PS");
			}

			return list;
		}

	}
	
	/**
	 * Builds permissionData from the static event lists, then from the "EventPermissions" array
	 * stored under the product entry.
	 */
	class EventPermissionView extends View
	{
		/**
		 * Per-view counter, so generated ids restart at 10000 in each new view and continue across
		 * all six LoadBackdoor calls.
		 */
		private Integer backdooritems = 0;
		private ProductView parent = null;

		/**
		 * Gives each name a sequential id; for example, two unclassified names get "10000" and
		 * "10001", and the first strictly-necessary name gets "10002". put replaces any earlier
		 * entry, so a name appearing in several lists keeps the classification of the last list
		 * loaded.
		 */
		private void LoadBackdoor( Map<String, EventPermission> hash, List<String> events, String classifier )
		{
			for (String str : events)
			{
				String uniqueid = Integer.toString(10000+(backdooritems++));
				String description = str;

				EventPermission tmp = new EventPermission().id( uniqueid ).event( description ).classification( classifier );
				hash.put(description,tmp);
			}
		}

		/**
		 * The eventPermissionArray field is only looked up when still null, so a later view for a
		 * different product reuses the array the first view found or created.
		 */
		EventPermissionView(String product, String version, String platform)
		{
			ProductView pv = new ProductView(product, version, platform);
			if (pv != null)
			{
				LOGGER.trace("Creating Permission view");
				parent = pv;
				// When the product has no "EventPermissions" array, an empty one is attached to it
				// so that close persists it.
				if (eventPermissionArray == null)
				{
					if (pv.map != null) {
						eventPermissionArray = (ArrayNode)pv.map.get(AnalyticsConstants.SAN_TAG_PERMISSIONS);
						LOGGER.debug("PS file has permission array, using that");
					}

					if (eventPermissionArray == null && pv.map != null)
					{
						LOGGER.debug("PS file has no permission array or is empty, using default");
						eventPermissionArray = (new ArrayNode(JsonNodeFactory.instance));
						pv.map.set( AnalyticsConstants.SAN_TAG_PERMISSIONS, eventPermissionArray);
						isNew = true;
					}
				}

				eventDataLock.lock();
				LoadBackdoor(permissionData, UnclassifiedEvents, "0");
				LoadBackdoor(permissionData, StrictlyNecessaryEvents, "1");
				LoadBackdoor(permissionData, NecessaryEvents, "2");
				LoadBackdoor(permissionData, OptionalEvents, "3");
				LoadBackdoor(permissionData, AnalyticsConstants.std_Events, "1");
				LoadBackdoor(permissionData, ClientConstants.std_Events, "1");
				eventDataLock.unlock();

				// Stored entries lacking "event", "identifier" or "classifier" are skipped. The
				// others are put under their event name, replacing a list default, when their
				// identifier is not itself a key of the map.
				if (eventPermissionArray != null)
				{
					for (JsonNode n : eventPermissionArray) 
					{
						JsonNode ev  = n.get("event");
						JsonNode id  = n.get("identifier");
						JsonNode cl  = n.get("classifier");

						String event;
						
						if (ev != null)
							event = ev.asText();
						else
						{
							LOGGER.warn("PS: found NULL event");
							continue;
						}
						
						String identifier;				
						if (id != null)
							identifier = id.asText();
						else
						{
							LOGGER.warn("PS: found NULL identifier for event: "+event);
							continue;
						}
			
						String classifier;
						if (cl != null)
							classifier = cl.asText();
						else
						{
							LOGGER.warn("PS: found NULL classifier");
							continue;
						}

						if (!permissionData.containsKey(identifier))
						{
							LOGGER.debug("PS: placing "+event+" in permission Data");
							EventPermission tmp = new EventPermission().id(identifier).event(event).classification(classifier);
							permissionData.put(event, tmp);
						} else
							LOGGER.debug("PS: "+event+" already in permission Data");
					}
				}
			}
		}

		ArrayNode getArray()
		{
			return eventPermissionArray;
		}

		/**
		 * Returns null for an event with no entry.
		 */
		EventPermission getEventPermission(String event)
		{
			if (permissionData.containsKey(event))
				return permissionData.get(event);
			return null;
		}

		/**
		 * Only logs; changes reach disk when the owning PersistentStorage is closed with dirty
		 * set.
		 */
		void persist()
		{
			LOGGER.trace("Persisting data.");
		}

		/**
		 * Returns the live shared map, not a copy.
		 */
		Map<String, EventPermission> getPermissionData()
		{
			return permissionData;
		}
			
		/**
		 * Rebuilds the stored array from info's values in their iteration order and merges each
		 * entry into permissionData without removing existing ones. The old array is emptied
		 * before the field and the parent product's "EventPermissions" are pointed at the new one.
		 */
		void loadMap(Map<String, EventPermission> info)
		{
			ArrayNode outer = new ArrayNode(JsonNodeFactory.instance);
			for (EventPermission s : info.values())
			{
				ObjectNode p = new ObjectNode(JsonNodeFactory.instance);

				String event = s.getEvent();
				String classifier = s.getClassification();
				String ident = s.getId();

				LOGGER.debug("PS-legal: Loading "+event+" / "+classifier+"..");
				p.put("identifier",ident);
				p.put("event",event);
				p.put("classifier",classifier);

				outer.add(p);

				permissionData.put(event, s);
			}

			if (eventPermissionArray != null)
				eventPermissionArray.removeAll();
			eventPermissionArray = outer;
			if (parent != null && parent.map != null)
				parent.map.set(AnalyticsConstants.SAN_TAG_PERMISSIONS, outer);
		}
	}

	/**
	 * Like EventPermissionView, but for product environments keyed by the "env" field. Its map is
	 * private to each view rather than shared.
	 */
	class PEPermissionView extends View
	{
		private Map<String, EventPermission> permissionDataPE;
		private ProductView parent = null;
		private Integer backdooritems = 0;

		/**
		 * Same numbering as the event version (ids from "10000" per view), but it fills the env
		 * field instead of event.
		 */
		private void LoadBackdoor( Map<String, EventPermission> hash, List<String> events, String classifier )
		{
			for (String str : events)
			{
				String uniqueid = Integer.toString(10000+(backdooritems++));
				String description = str;

				EventPermission tmp = new EventPermission().id( uniqueid ).env( description ).classification( classifier );
				hash.put(description,tmp);
			}
		}

		/**
		 * Static-list defaults are loaded first, and a stored entry is added only when its env
		 * name is absent, so defaults take precedence over stored entries.
		 */
		PEPermissionView(String product, String version, String platform)
		{
			permissionDataPE = new HashMap<String, EventPermission>();

			ProductView pv = new ProductView(product, version, platform);
			if (pv != null)
			{
				LOGGER.trace("Creating PE Permission view");
				parent = pv;
				if (pePermissionArray == null)
				{
					if (pv.map != null) {
						pePermissionArray = (ArrayNode)pv.map.get(AnalyticsConstants.SAN_TAG_PE_PERMISSIONS);
						LOGGER.debug("PS file has PE permission array, using that");
					}

					if (pePermissionArray == null && pv.map != null)
					{
						LOGGER.debug("PS file PE permission array is empty, using default");
						pePermissionArray = (new ArrayNode(JsonNodeFactory.instance));
						pv.map.set(AnalyticsConstants.SAN_TAG_PE_PERMISSIONS, pePermissionArray);
					}
				}

				peDataLock.lock();
				LoadBackdoor(permissionDataPE, UnclassifiedPEs, "0");
				LoadBackdoor(permissionDataPE, StrictlyNecessaryPEs, "1");
				LoadBackdoor(permissionDataPE, NecessaryPEs, "2");
				LoadBackdoor(permissionDataPE, OptionalPEs, "3");
				LoadBackdoor(permissionDataPE, AnalyticsConstants.std_Envs, "1");
				LoadBackdoor(permissionDataPE, ClientConstants.std_Envs, "1");
				peDataLock.unlock();

				// Stored entries missing "env", "identifier" or "classifier" are skipped with a
				// warning.
				if (pePermissionArray != null)
				{
					for (JsonNode n : pePermissionArray) 
					{
						JsonNode ev  = n.get("env");
						JsonNode id  = n.get("identifier");
						JsonNode cl  = n.get("classifier");

						String prodenv;

						if (ev != null)
							prodenv = ev.asText();
						else
						{
							LOGGER.warn("PS: found NULL prod env \"env\" setting");
							continue;
						}
						
						String identifier;				
						if (id != null)
							identifier = id.asText();
						else
						{
							LOGGER.warn("PS: found NULL identifier for prod env: "+prodenv);
							continue;
						}
			
						String classifier;
						if (cl != null)
							classifier = cl.asText();
						else
						{
							LOGGER.warn("PS: found NULL classifier");
							continue;
						}

						EventPermission tmp = new EventPermission().id(identifier).env(prodenv).classification(classifier);
						if (!permissionDataPE.containsKey(prodenv))
							permissionDataPE.put(prodenv, tmp);
						else
							LOGGER.debug("PS: "+prodenv+" already in PE permission Data");
					}
				}
			}
		}

		ArrayNode getArray()
		{
			return pePermissionArray;
		}

		/**
		 * Returns null when no entry exists for the given env name.
		 */
		EventPermission getPEPermission(String id)
		{
			if (permissionDataPE.containsKey(id))
				return permissionDataPE.get(id);
			return null;
		}

		void persist()
		{
			LOGGER.trace("Persisting data.");
		}

		Map<String, EventPermission> getPEPermissionData()
		{
			return permissionDataPE;
		}
			
		/**
		 * Does nothing when no file is held open for update. Unlike the event version, it rewrites
		 * only the JSON array and leaves permissionDataPE unchanged.
		 */
		void loadMap(Map<String, EventPermission> info)
		{
			if (file == null)
				return;

			ArrayNode outer = new ArrayNode(JsonNodeFactory.instance);
			for (EventPermission s : info.values())
			{
				ObjectNode p = new ObjectNode(JsonNodeFactory.instance);

				String env = s.getEnv();
				String classifier = s.getClassification();
				LOGGER.debug("PS-legal: Loading PE "+env+" / "+classifier+"..");
				p.put("identifier",s.getId());
				p.put("env",s.getEnv());
				p.put("classifier",s.getClassification());

				outer.add(p);
			}

			if (pePermissionArray != null)
				pePermissionArray.removeAll();
			pePermissionArray = outer;
			if (parent != null && parent.map != null)
				parent.map.set(AnalyticsConstants.SAN_TAG_PE_PERMISSIONS, outer);
		}
	}

	/**
	 * Exposes only the product's "Inhibit" array, created empty when missing; map is never set, so
	 * the inherited View accessors always return null or false.
	 */
	class ProductInhibitView extends View
	{
		ArrayNode array = null;

		ProductInhibitView(String product, String version, String platform)
		{
			if (productArray == null) {
				LOGGER.debug("No product array in PS for inhibit view");
				return;
			}
			ProductView pv = new ProductView(product, version, platform);
			if (pv.map != null) {
				ArrayNode p = (ArrayNode)pv.map.get(ClientConstants.PRODUCT_INHIBIT);
				if (p == null) {
					p = JsonNodeFactory.instance.arrayNode();
					pv.map.set(ClientConstants.PRODUCT_INHIBIT,p);
					isNew = true;
				}
				array = p;
			}
		}

		ArrayNode getArray()
		{
			return array;
		}
	}

	/**
	 * Finds the product entry by exact text match on Name, Version and Platform, or appends a new
	 * entry holding those three fields and sets isNew.
	 */
	class ProductView extends View
	{
		ProductView(String product, String version, String platform)
		{
			LOGGER.trace(MessageFormat.format("Creating Prod view. looking up ({0}, {1}, {2})", product, version, platform));
			if (productArray == null) {
				LOGGER.debug("No product array in PS for product view");
				return;
			}
			int i = lookupProduct(product, version, platform);
			ObjectNode p;
			if (i < 0) {
				LOGGER.trace(MessageFormat.format("Product not found ({0}, {1}, {2}). Adding it.", product, version, platform));
				p = new ObjectNode(JsonNodeFactory.instance);
				productArray.add(p);
				p.put(ClientConstants.PRODUCT_NAME_KEY, product);
				p.put(ClientConstants.PRODUCT_VERSION_KEY, version);
				p.put(ClientConstants.PRODUCT_PLATFORM_KEY, platform);
				isNew = true;
			} else {
				LOGGER.trace(MessageFormat.format("Product found ({0}, {1}, {2})", product, version, platform));
				p = (ObjectNode)productArray.get(i);
			}
			map = p;
		}
		
		/**
		 * True when "Registered" is present and its string data is non-empty; setProductRegistered
		 * stores the current epoch seconds as a decimal string.
		 */
		boolean productRegistered()
		{
			EventData value = this.getValue(ClientConstants.PRODUCT_REGISTERED_KEY);
			return (value != null) && (!value.getStrData().isEmpty());
		}
		
		void setProductRegistered()
		{
			setValue(ClientConstants.PRODUCT_REGISTERED_KEY, Long.toString(GeneralUtil.currentTimeSeconds()));
		}
	}
	
	/**
	 * Uses root as its map and loads the classifiers from root, or from the default set. The
	 * default set is attached to root so it is written out on the next dirty close.
	 */
	class LegalView extends View
	{
		private Map<String, LegalClassification> legalData;

		LegalView()
		{
			LOGGER.trace("Creating Legal view");
			if (root != null) {
				map = root;
				if (classifiersArray == null) {
					classifiersArray = (ArrayNode)root.get(AnalyticsConstants.SAN_TAG_LEGAL);
				}
			}
			if (classifiersArray == null) {
				LOGGER.debug("PS file has no classifiers array, using default");
				classifiersArray = createDefaultClassifications();

				if (root != null)
				{
					//add to be upgraded PS file
					root.set(AnalyticsConstants.SAN_TAG_LEGAL,classifiersArray);
				}
			}

			// Each entry is keyed by "identifier", falling back to "id", and "identifier" wins
			// when both exist. An entry lacking description, active, enforced, display or initial
			// makes get return null, so the chained asText or asBoolean call throws.
			legalData = new HashMap<String, LegalClassification>();
			if (classifiersArray != null)
			{
				for (JsonNode n : classifiersArray) 
				{
					String identifier = "";
					if (n.has("id"))
						identifier = n.get("id").asText();
					if (n.has("identifier"))
						identifier = n.get("identifier").asText();

					LegalClassification tmp = new LegalClassification()
						.id(identifier)
						.description(n.get("description").asText())
						.active( n.get("active").asBoolean() )
						.enforced( n.get("enforced").asBoolean() )
						.display( n.get("display").asBoolean() )
						.initial( n.get("initial").asBoolean() );

					legalData.put(identifier,tmp);
				}
			}

		}
		
		ArrayNode getArray()
		{
			return classifiersArray;
		}
		
		/**
		 * Falls back to the entry with id "0", and returns null if that entry is also absent.
		 */
		LegalClassification getLegalSettings(String id)
		{
			if (legalData.containsKey(id))
				return legalData.get(id);
			return legalData.get("0");
		}
		
		Map<String, LegalClassification> getLegalData()
		{
			return legalData;
		}

		/**
		 * Rebuilds the stored "LegalClassifiers" array from info's values and merges each entry
		 * into legalData.
		 */
		void loadMap(Map<String, LegalClassification> info)
		{
			ArrayNode outer = new ArrayNode(JsonNodeFactory.instance);
			for (LegalClassification lc : info.values())
			{
				ObjectNode p = new ObjectNode(JsonNodeFactory.instance);
				p.put("identifier", lc.getId());
				p.put("description", lc.getDescription());
				p.put("active", lc.isActive());
				p.put("enforced", lc.isEnforced());
				p.put("display", lc.isDisplay());
				p.put("initial", lc.isInitial());
				outer.add(p);
				legalData.put(lc.getId(), lc);
			}
			classifiersArray = outer;
			if (root != null)
				root.set(AnalyticsConstants.SAN_TAG_LEGAL, outer);
		}
		
		void persist()
		{
			LOGGER.trace("Persisting data.");
		}
	}
	
	/**
	 * Each factory builds a fresh view over the current shared tree; nothing is cached between
	 * calls.
	 */
	ClientView getClientView()
	{
		return new ClientView();
	}
	
	LegalView getLegalView()
	{
		return new LegalView();
	}
	
	EventPermissionView getEventPermissionView(String product, String version, String platform)
	{
		return new EventPermissionView(product, version, platform);
	}

	PEPermissionView getPEPermissionView(String product, String version, String platform)
	{
		return new PEPermissionView(product, version, platform);
	}

	ProductEnvView getProductEnvView(String product, String version, String platform)
	{
		return new ProductEnvView(product, version, platform);
	}

	ProductSettingView getProductSettingView(String product, String version, String platform)
	{
		return new ProductSettingView(product, version, platform);
	}

	ProductInhibitView getProductInhibitView(String product, String version, String platform)
	{
		return new ProductInhibitView(product, version, platform);
	}

	ProductView getProductView(String product, String version, String platform)
	{
		return new ProductView(product, version, platform);
	}
	
	//objectmapper is thread-safe
	private static final ObjectMapper mapper = JsonMapper.builder(JsonFactory.builder().enable(JsonWriteFeature.ESCAPE_NON_ASCII).build()).configure(JsonWriteFeature.ESCAPE_NON_ASCII, true).build();

	/**
	 * Set by setAlternatePS and setAlternatePSDir; when non-empty they override the default file
	 * name and directory.
	 */
	private static String altName = null;
	private static String altDir = null;
	
	/**
	 * Returns null both on a parse error and when the top level is not an object, because the
	 * failed ObjectNode cast is caught by the same handler.
	 */
	private ObjectNode fromJSON(byte[] data)
	{
		ObjectNode tree = null;
		try {
			//to support writer on tree need to store an ObjectNode
			tree = (ObjectNode)mapper.readTree(data);
		} catch (Exception e) {
			LOGGER.error("Exception parsing PS file: "+e.getMessage());
		}
		return tree;
	}
	
	/**
	 * Reads the whole file into root. An empty file leaves root null, so open builds a default
	 * tree; if the file cannot be opened for update, the file field ends up null.
	 */
	private void load(File spec)
	{
		file = new SanFile(spec);
		if (file.openUpdate()) 
		{
			int size = file.size();
			byte buff[] = file.read(size);	
			if (buff.length != 0) {
				root = fromJSON(buff);
				if (root == null)
					LOGGER.error("Top-level JSON is not an object");
			} else {
				LOGGER.debug("Size of file is zero");
			}
		} 
		else 
		{
			file.close();
			file = null;
			LOGGER.debug("Failed to open file "+spec.getAbsolutePath()+" for update");
		}
	}
	
	/**
	 * Opens the alternate file, whose name getFilePath prefixes with "Ts".
	 */
	boolean openAlt(boolean update)
	{
		return open(true, update);
	}

	boolean open(boolean update)
	{
		return open(false, update);
	}

	/**
	 * Writes each default under both "id" and "identifier" with the same value, so LegalView finds
	 * the identifier through either key.
	 */
	private ArrayNode createDefaultClassifications()
	{
		LegalClassification[] defaultClassifiers = LegalClassification.getDefaultClassifications();
		ArrayNode outer = new ArrayNode(JsonNodeFactory.instance);

		for (int i = 0; i < defaultClassifiers.length ; i++)
		{
			ObjectNode p = new ObjectNode(JsonNodeFactory.instance);

			p.put("id", defaultClassifiers[i].getId());
			p.put("identifier", defaultClassifiers[i].getId());
			p.put("description", defaultClassifiers[i].getDescription());
			p.put("active", defaultClassifiers[i].isActive());
			p.put("enforced", defaultClassifiers[i].isEnforced());
			p.put("display", defaultClassifiers[i].isDisplay());
			p.put("initial", defaultClassifiers[i].isInitial());

			outer.add(p);
		}

		return outer;
	}

	/**
	 * Resets the file state but not the permission arrays or permissionData. It returns false only
	 * when no path can be found or the file cannot be opened. A parsed tree without "Products" is
	 * discarded entirely and replaced by the default.
	 */
	private boolean open(boolean alt, boolean update)
	{
		//reset file state
		root = null;
		productArray = null;
		classifiersArray = null;
		file = null;


		File path = getFilePath(alt);
		if (path == null)
			return false;

		LOGGER.trace("Opening PS file");
		load(path);
		if (file != null) 
		{
			if (root != null) 
			{
				productArray = (ArrayNode)root.get("Products");

				if (productArray == null) 
				{
					LOGGER.debug("PS file has no product array");
					root = null;
				}

				if (root != null)
				{
					classifiersArray = (ArrayNode)root.get(AnalyticsConstants.SAN_TAG_LEGAL);
					if (classifiersArray == null)
						LOGGER.debug("PS file has no classifiers array");
				}
			}
			
			if (root == null) 
			{
				LOGGER.trace("Setting up default PS file");
				root = new ObjectNode(JsonNodeFactory.instance);
				productArray = new ArrayNode(JsonNodeFactory.instance);
				root.set("Products", productArray);

				classifiersArray = createDefaultClassifications();
				root.set(AnalyticsConstants.SAN_TAG_LEGAL, classifiersArray);
			}
			
			// Without update, the handle is dropped right away, so a later close writes nothing
			// and edits to the tree stay in memory only.
			if (!update || !file.isOpen()) 
			{
				file.close();
				file = null;
			}
			return true;
		} 
		return false;
	}
	
	/**
	 * Serializes with pretty printing and the escaping configured on the shared mapper; returns
	 * null on failure.
	 */
	private byte[] toJSON(Object obj)
	{ 
		byte[] buff = null;
		try {
			buff = mapper.writer().withDefaultPrettyPrinter().writeValueAsBytes(obj);
		} catch (Exception e) {
			LOGGER.error("Exception while converting JSON to PS file"+e);
		}
		return buff;
	}
	
	/**
	 * Always writes the tree, provided a file is held open for update.
	 */
	boolean close()
	{
		return close (true);
	}
	
	/**
	 * Writes only when a file is held open, root exists and dirty is set. It returns false only
	 * when serialization fails; a failed truncate skips the write but still reports success, and
	 * the handle is released either way.
	 */
	boolean close(boolean dirty)
	{
		boolean status = true;

		if (file != null) 
		{
			LOGGER.trace("Closing PS file");
			if (root != null && dirty) 
			{
				byte[] buff = toJSON(root);
				if (buff != null) 
				{
					LOGGER.trace("Writing PS file");
					if (file.truncate()) 
					{
						file.write(buff);
					}
				} 
				else 
				{
					status = false;
				}
			}
			file.close();
			file = null;
		} 
		return status;
	}
	
	/**
	 * Removes the first matching entry; views created earlier still reference the detached node,
	 * so their later edits are not saved.
	 */
	boolean removeProduct(String product, String version, String platform)
	{
		if (productArray == null) 
		{
			LOGGER.debug("Cannot remove product - no product array");
			return false;
		}
		int i = lookupProduct(product, version, platform);
		if (i < 0) {
			LOGGER.debug("Product not found for removal");
			return false;
		}
		productArray.remove(i);
		return true;
	}
	
	/**
	 * Yields null for a missing or non-text field, which makes getProductKeys skip that product.
	 */
	private static String getProductField(JsonNode node, String key)
	{
		JsonNode val = node.get(key);
		if (val != null && val.isTextual()) {
			return val.asText();
		} else {
			return null;
		}
	}
	
	List<ProductKey> getProductKeys()
	{
		List<ProductKey> list = new LinkedList<ProductKey>();
		if (productArray != null) {
			int n = productArray.size();
			for (int i = 0; i < n; i++) 
			{
				JsonNode item = productArray.get(i);
				String product = getProductField(item, ClientConstants.PRODUCT_NAME_KEY);
				String version = getProductField(item, ClientConstants.PRODUCT_VERSION_KEY);
				String platform = getProductField(item, ClientConstants.PRODUCT_PLATFORM_KEY);
				if (product != null && version != null && platform != null) 
				{
					list.add(new ProductKey(product, version, platform));
				}
			}
		}
		return list;
	}
	
	/**
	 * Deletes both the normal and alternate files and returns true only if both deletions succeed.
	 * If the primary path cannot be resolved, the result stays false.
	 */
	static boolean destroyAll()
	{
		boolean status = false;
		LOGGER.trace("Destroying PS file");
		File fp = getFilePath(false);
		if (fp != null) {
			status = fp.delete();
		}
		fp = getFilePath(true);
		if (fp != null) 
		{
			status &= fp.delete();
		}
		return status;
	}
	
	/**
	 * Only text nodes match, so a Version stored as the number 2 never equals "2".
	 */
	private boolean matchProductField(JsonNode node, String key, String value)
	{
		JsonNode val = node.get(key);
		if (val != null && val.isTextual()) 
		{
			return val.asText().equals(value);
		} 
		return false;
	}
	
	/**
	 * Linear scan returning the first matching index, or -1 when nothing matches or there is no
	 * product array.
	 */
	private int lookupProduct(String product, String version, String platform)
	{
		if (productArray == null) 
		{
			return -1;
		}
		int n = productArray.size();
		for (int i = 0; i < n; i++) 
		{
			JsonNode item = productArray.get(i);
			if (item != null) {
				if (matchProductField(item, ClientConstants.PRODUCT_NAME_KEY, product)
					&& matchProductField(item, ClientConstants.PRODUCT_VERSION_KEY, version)
					&& matchProductField(item, ClientConstants.PRODUCT_PLATFORM_KEY, platform)) 
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Uses altName when set, otherwise a fixed base name on Windows or that base plus "_" and the
	 * host name elsewhere. For example, with host h1 off Windows the name is the base plus "_h1",
	 * and the alternate file adds the "Ts" prefix in front.
	 */
	static File getFilePath(boolean alt)
	{
		File psFile = getPSDirectory();
		if (psFile == null) 
		{
			return null;
		}
		String spec = null;
		if (altName != null && !altName.isEmpty()) {
			spec = altName;
		}
		else {
			if (IS_WINDOWS) {
				spec = ClientConstants.SAN_PS_FILE_NAME;
			}
			else {
				spec = "SanData_" + GeneralUtil.getHostName();
			}
		}
		if (alt) {
			spec = ClientConstants.SAN_ALT_PS_PREFIX + spec;
		}
		LOGGER.info(MessageFormat.format("PS file: path = {0}, name = {1}", psFile.getPath(), spec));
		return new File(psFile, spec);
	}

	/**
	 * A non-empty altDir is returned as-is, without the subdirectories added below. Otherwise the
	 * base is LOCALAPPDATA on Windows or HOME elsewhere.
	 */
	static File getPSDirectory()
	{
		String spec = null;
		String env = null;

		if (altDir != null && !altDir.isEmpty()) {
			LOGGER.trace(MessageFormat.format("Using alt PS: {0}", altDir));
			return new File(altDir);
		}

		env = IS_WINDOWS? "LOCALAPPDATA" : "HOME";
		spec = System.getenv(env);

		// With no usable environment variable, a temp-directory subfolder named from a hash of
		// user plus host is created and used as the base; "root" and "localhost" stand in when
		// either lookup is empty.
		if(spec == null) {

			String user = "root";
			String host = "localhost";
			
			String tmp_user = GeneralUtil.retrieveUsername();
			String tmp_host = GeneralUtil.getHostName();
			if (tmp_user != null && !tmp_user.isEmpty()) user = tmp_user;
			if (tmp_host != null && !tmp_host.isEmpty()) host = tmp_host;
				
			String hash = GeneralUtil.hashSanID(user+host);
			String subdir = null;

			String tmpdir = System.getProperty("java.io.tmpdir");
			subdir = tmpdir + "/" + "SiemensSan_" + hash;


			File tmpfp = new File(subdir);
			if (! IOUtils.makeDir(tmpfp) )
			{
				LOGGER.error("Cannot create PS sub-dir "+ tmpfp.getPath());
				return null;
			} 
			spec = subdir;
		}
		
		File fp = createPSDirFromBase(spec);
		if (fp == null) {
			LOGGER.error("Missing PS directory location.");
			return null;
		}
		return fp;
	}
	
	/**
	 * The base must already exist. Below it, one fixed subdirectory is created off Windows, or two
	 * nested ones on Windows; the method returns null when any step fails.
	 */
	private static File createPSDirFromBase(String spec)
	{
		File fp = new File(spec);
		if (!IOUtils.isDir(fp)) {
			LOGGER.error(MessageFormat.format("PS dir {0} does not exist", spec));
			return null;
		}

		fp = new File(fp, IS_WINDOWS ? "Siemens" : ".sanconf");
		if (! IOUtils.makeDir(fp) )
		{
			LOGGER.error("Cannot create PS sub-dir "+ fp.getPath());
			return null;
		}
		if (IS_WINDOWS) {
			fp = new File(fp, "San");
			if (! IOUtils.makeDir(fp) )
			{
				LOGGER.error("Cannot create PS sub-dir "+ fp.getPath());
				fp = null;
			}
		}
		return fp;
	}
	
	/**
	 * Maps classifier "0" to "3" onto the matching live static list (not a copy), and any other
	 * value to null.
	 */
	static List<String> getBDEventList(String type) {

		if ( "0".equals(type) )
			return UnclassifiedEvents;

		if ( "1".equals(type) )
			return StrictlyNecessaryEvents;

		if ( "2".equals(type) )	
			return NecessaryEvents;

		if ( "3".equals(type) )
			return OptionalEvents;

		return null;
	}

	/**
	 * Same classifier mapping as getBDEventList, applied to the PE lists.
	 */
	static List<String> getPEList(String type) {

		if ( "0".equals(type) )
			return UnclassifiedPEs;

		if ( "1".equals(type) )
			return StrictlyNecessaryPEs;

		if ( "2".equals(type) )	
			return NecessaryPEs;

		if ( "3".equals(type) )
			return OptionalPEs;

		return null;
	}

	/**
	 * Only adds names missing from perms, and the first list holding a name wins. Ids start at
	 * 99000 and advance only for added names, so if the first unclassified name is already
	 * present, the next added name gets "99000".
	 */
	static void addBackdoorEventPermissionData(Map<String, EventPermission> perms) {

		int uniqueid = 99000;

		for (String str : UnclassifiedEvents) {

			if ( ! perms.containsKey( str ) ) {

				EventPermission tmp = new EventPermission().id( String.valueOf(uniqueid++) ).event( str ).classification( "0" );
				perms.put( str, tmp );
				LOGGER.debug( "Backdoor adding Unclassified Event: " + str );
			}

		}

		for (String str : StrictlyNecessaryEvents) {

			if ( ! perms.containsKey( str ) ) {

				EventPermission tmp = new EventPermission().id( String.valueOf(uniqueid++) ).event( str ).classification( "1" );
				perms.put( str, tmp );
				LOGGER.debug( "Backdoor adding Strictly Necessary Event: " + str );
			}

		}

		for (String str : NecessaryEvents) {

			if ( ! perms.containsKey( str ) ) {

				EventPermission tmp = new EventPermission().id( String.valueOf(uniqueid++) ).event( str ).classification( "2" );
				perms.put( str, tmp );
				LOGGER.debug( "Backdoor adding Necessary Event: " + str );
			}

		}

		for (String str : OptionalEvents) {

			if ( ! perms.containsKey( str ) ) {

				EventPermission tmp = new EventPermission().id( String.valueOf(uniqueid++) ).event( str ).classification( "3" );
				perms.put( str, tmp );
				LOGGER.debug( "Backdoor adding Optional Event: " + str );
			}

		}

	}

	/**
	 * Same fill rule as addBackdoorEventPermissionData, but ids start at 999000, the env field is
	 * set and nothing is logged.
	 */
	static void addBackdoorPEPermissionData(Map<String, EventPermission> perms) {

		int uniqueid = 999000;

		for (String str : UnclassifiedPEs) {

			if ( ! perms.containsKey( str ) ) {

				EventPermission tmp = new EventPermission().id( String.valueOf(uniqueid++) ).env( str ).classification( "0" );
				perms.put( str, tmp );
			}

		}

		for (String str : StrictlyNecessaryPEs) {

			if ( ! perms.containsKey( str ) ) {

				EventPermission tmp = new EventPermission().id( String.valueOf(uniqueid++) ).env( str ).classification( "1" );
				perms.put( str, tmp );
			}

		}

		for (String str : NecessaryPEs) {

			if ( ! perms.containsKey( str ) ) {

				EventPermission tmp = new EventPermission().id( String.valueOf(uniqueid++) ).env( str ).classification( "2" );
				perms.put( str, tmp );
			}

		}

		for (String str : OptionalPEs) {

			if ( ! perms.containsKey( str ) ) {

				EventPermission tmp = new EventPermission().id( String.valueOf(uniqueid++) ).env( str ).classification( "3" );
				perms.put( str, tmp );
			}

		}

	}
	
	/**
	 * Splits at the last '/', or at the last '\\' when there is none, and keeps the trailing
	 * separator on the directory. For example, "/tmp/x/ps.json" gives altDir "/tmp/x/" and altName
	 * "ps.json". A bare name changes only altName, and null is ignored.
	 */
	static void setAlternatePS(String name) {
		if (name != null) {
			int index = name.lastIndexOf('/');
			if (index < 0) {
				index = name.lastIndexOf('\\');
			}
			if (index >= 0) {
				altDir = name.substring(0, index+1);
				altName = name.substring(index+1);
			}
			else {
				altName = name;
			}
		}
	}
	
	/**
	 * Passing null or an empty string restores the default directory lookup in getPSDirectory.
	 */
	static void setAlternatePSDir(String dir)
	{
		altDir = dir;
		LOGGER.debug(MessageFormat.format("Set alternate PS directory to: {0}", dir));
	}

	/**
	 * Mutable static lists shared by every instance; the permission views iterate them directly
	 * when they are built.
	 */
	static private List<String> UnclassifiedEvents = new ArrayList<>();
	static private List<String> StrictlyNecessaryEvents = new ArrayList<>();
	static private List<String> NecessaryEvents = new ArrayList<>();
	static private List<String> OptionalEvents = new ArrayList<>();

	static private List<String> UnclassifiedPEs = new ArrayList<>();
	static private List<String> StrictlyNecessaryPEs = new ArrayList<>();
	static private List<String> NecessaryPEs = new ArrayList<>();
	static private List<String> OptionalPEs = new ArrayList<>();

	/**
	 * Appends rather than replaces, so repeated calls accumulate duplicates until clearAllEvents
	 * runs.
	 */
	static void setUnclassifiedEvents(List<String> data) {
		eventDataLock.lock();

		for ( int i = 0; i < data.size(); i++ ) {
			UnclassifiedEvents.add( data.get(i) );
		}

		eventDataLock.unlock();
	}

	static void setStrictlyNecessaryEvents(List<String> data) {
		eventDataLock.lock();

		if ( StrictlyNecessaryEvents == null )
			StrictlyNecessaryEvents = new ArrayList<>();

		for ( int i = 0; i < data.size(); i++ ) {
			StrictlyNecessaryEvents.add( data.get(i) );
		}

		eventDataLock.unlock();
	}

	static void setNecessaryEvents(List<String> data) {
		eventDataLock.lock();

		if ( NecessaryEvents == null )
			NecessaryEvents = new ArrayList<>();

		for ( int i = 0; i < data.size(); i++ ) {
			NecessaryEvents.add( data.get(i) );
		}

		eventDataLock.unlock();
	}

	static void setOptionalEvents(List<String> data) {
		eventDataLock.lock();

		if ( OptionalEvents == null )
			OptionalEvents = new ArrayList<>();

		for ( int i = 0; i < data.size(); i++ ) {
			OptionalEvents.add( data.get(i) );
		}

		eventDataLock.unlock();
	}

	/**
	 * Empties all four event lists under one lock acquisition, so the views built afterwards see
	 * none of the lists' names.
	 */
	static void clearAllEvents() {
		eventDataLock.lock();
		OptionalEvents.clear();
		StrictlyNecessaryEvents.clear();
		NecessaryEvents.clear();
		UnclassifiedEvents.clear();
		eventDataLock.unlock();
	}

	/**
	 * Ignores the call when the list already has entries, so replacing PE names requires
	 * clearAllPEs first; the other PE setters follow the same rule.
	 */
	static void setUnclassifiedPEs(List<String> data) {
		peDataLock.lock();
		if ( !UnclassifiedPEs.isEmpty() ) {
			peDataLock.unlock();
			return;
		}

		for ( int i = 0; i < data.size(); i++ ) {
			UnclassifiedPEs.add( data.get(i) );
		}

		peDataLock.unlock();
	}

	static void setStrictlyNecessaryPEs(List<String> data) {
		peDataLock.lock();
		if ( ! StrictlyNecessaryPEs.isEmpty() ) {
			peDataLock.unlock();
			return;
		}

		if ( StrictlyNecessaryPEs == null )
			StrictlyNecessaryPEs = new ArrayList<>();

		for ( int i = 0; i < data.size(); i++ ) {
			StrictlyNecessaryPEs.add( data.get(i) );
		}

		peDataLock.unlock();
	}

	static void setNecessaryPEs(List<String> data) {
		peDataLock.lock();
		if ( ! NecessaryPEs.isEmpty() ) {
			peDataLock.unlock();
			return;
		}

		if ( NecessaryPEs == null )
			NecessaryPEs = new ArrayList<>();

		for ( int i = 0; i < data.size(); i++ ) {
			NecessaryPEs.add( data.get(i) );
		}

		peDataLock.unlock();
	}

	static void setOptionalPEs(List<String> data) {
		peDataLock.lock();
		if ( ! OptionalPEs.isEmpty() ) {
			peDataLock.unlock();
			return;
		}

		if ( OptionalPEs == null )
			OptionalPEs = new ArrayList<>();

		for ( int i = 0; i < data.size(); i++ ) {
			OptionalPEs.add( data.get(i) );
		}

		peDataLock.unlock();
	}

	/**
	 * Empties all four PE lists so the next set calls can refill them.
	 */
	static void clearAllPEs() {
		peDataLock.lock();
		OptionalPEs.clear();
		StrictlyNecessaryPEs.clear();
		NecessaryPEs.clear();
		UnclassifiedPEs.clear();
		peDataLock.unlock();
	}

}
