/*
 * Holds the string keys, limits and lists used across the SDK classes: compact tags for the fields
 * of a data message, readable labels for client environment properties, reserved event names and
 * size limits. Every member is static and final, so changing a value changes every key or limit
 * built from it. A single shared SimpleDateFormat is among them; that class keeps working state in
 * the instance, so concurrent use needs outside synchronization. Two fixed-size lists group the
 * reserved event names and most of the tag values.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * The Class AnalyticsConstants contains static strings which are used to create
 * SAN constants.
 */
final class AnalyticsConstants {

	/**
	 * Private and empty, so the class is never instantiated and all access goes through its static
	 * members.
	 */
	private AnalyticsConstants() {
	}

	static final String TOOLKIT_PLATFORM = "Java";

	static final int PROTOCOL_VERSION = 3;

	static final String OS_NAME_KEY = "OsName";

	static final String OS_VERSION_KEY = "OsVersion";

	// Data message Keys
	static final String SAN_TAG_RT_DATA = "rt";

	/**
	 * The one- to three-letter tags through SAN_TAG_CLIENT_ENV are the compact keys; two constants
	 * sharing a value would map to the same key, so a new tag needs a value not used here.
	 */
	static final String SAN_TAG_PRODUCT_NAME = "pn";

	static final String SAN_TAG_PRODUCT_VERSION = "pv";

	static final String SAN_TAG_PRODUCT_PLATFORM = "pp";

	static final String SAN_TAG_SDK_VER = "sv";

	static final String SAN_TAG_ENDPOINT = "ep";

	static final String SAN_TAG_PROTOCOL_VERSION = "tv";

	static final String SAN_TAG_CUSTOMER_ID = "c";

	static final String SAN_TAG_USER_ID = "u";

	static final String SAN_TAG_PRODUCT_CONTEXT = "px";

	static final String SAN_TAG_PRODUCT_COMPONENT = "pc";

	static final String SAN_TAG_PRODUCT_TAG = "pt";

	static final String SAN_TAG_COMPONENT_ANALYTICS_NAME = "can";

	static final String SAN_TAG_COMPONENT_ANALYTICS_VERSION = "cav";

	/**
	 * Unlike the short tags around them, these three use full words as their values.
	 */
	static final String SAN_TAG_LEGAL = "LegalClassifiers";

	static final String SAN_TAG_PERMISSIONS = "EventPermissions";

	static final String SAN_TAG_PE_PERMISSIONS = "EnvironmentPermissions";

	/**
	 * The data tags from here on include the single letters s, t, g, e, n, m, b and v; with c and
	 * u above, a new one-letter tag must avoid all of these.
	 */
	static final String SAN_TAG_DATA_SESSION_ID = "s";

	static final String SAN_TAG_DATA_TIMESTAMP = "t";

	static final String SAN_TAG_DATA_GO = "g";

	static final String SAN_TAG_DATA_EVENT = "e";

	static final String SAN_TAG_DATA_NAME = "n";

	static final String SAN_TAG_DATA_MAP = "m";

	static final String SAN_TAG_DATA_BLOB = "b";

	static final String SAN_TAG_DATA_VALUE = "v";

	static final String SAN_TAG_DATA_SESSION_TAG = "spt";

	static final String SAN_TAG_DATA_SESSION_CUSTOMER_ID = "scid";

	static final String SAN_TAG_DATA_SESSION_USER_ID = "suid";

	static final String SAN_TAG_CLIENT_ENV = "ce";

	/**
	 * These carry the same values as OS_NAME_KEY and OS_VERSION_KEY, so each pair names one key
	 * and both members of each pair appear in std_Envs.
	 */
	static final String SAN_TAG_OS_NAME = "OsName";

	static final String SAN_TAG_OS_VERSION = "OsVersion";

	static final String SAN_TAG_OS_BUILD_NUMBER = "OsBuildNumber";

	static final String SAN_TAG_OS_LOCALE = "OsLocale";

	static final String SAN_TAG_OS_ARCHITECTURE = "OsArch";

	static final String SAN_TAG_OS_TIMEZONE = "TZ";

	static final String SAN_TAG_OS_VIRTUAL = "Virtual";

	/**
	 * Environment labels from here on are readable phrases that may contain spaces, unlike the
	 * compact tags.
	 */
	static final String SAN_TAG_JVM_FREE_MEMORY = "JVM Free Memory";

	static final String SAN_TAG_JVM_MAX_MEMORY = "JVM Max Memory";

	static final String SAN_TAG_JVM_TOTAL_MEMORY = "JVM Total Memory";

	static final String SAN_TAG_NUM_MONITORS = "Number of Monitors";

	static final String SAN_TAG_PRIMARY_MONITOR_RES = "Primary Monitor Resolution";

	static final String SAN_TAG_MONITORS = "Monitors";

	static final String SAN_TAG_MONITOR = "Monitor";

	static final String SAN_TAG_RESOLUTION = "Resolution";

	static final String SAN_TAG_NUM_PROCESSORS = "Number of Processors";

	static final String SAN_TAG_NUM_LOGICAL_PROCESSORS = "Number of Logical Processors";

	static final String SAN_TAG_PROCESSORS = "Processors";

	static final String SAN_TAG_PROCESSOR = "Processor";

	/**
	 * SAN_TAG_PROCESSOR_NAME and SAN_TAG_VIDEO_CARD_NAME share the value Name, so the value alone
	 * does not tell which device a Name belongs to.
	 */
	static final String SAN_TAG_PROCESSOR_NAME = "Name";

	static final String SAN_TAG_PROCESSOR_DESCRIPTION = "Description";

	static final String SAN_TAG_PROCESSOR_MANUFACTURER = "Manufacturer";

	static final String SAN_TAG_PROCESSOR_NUM_CORES = "Number of Cores";

	static final String SAN_TAG_DISK_DRIVES = "Disk Drives";

	static final String SAN_TAG_DISK_DRIVE = "Disk Drive";

	static final String SAN_TAG_DISK_DRIVE_MODEL = "Model";

	static final String SAN_TAG_DISK_DRIVE_SIZE = "Size";

	static final String SAN_TAG_DISK_DRIVE_MEDIA_TYPE = "Media Type";

	static final String SAN_TAG_VIDEO_CARDS = "Video Cards";

	static final String SAN_TAG_VIDEO_CARD = "Video Card";

	static final String SAN_TAG_VIDEO_CARD_NAME = "Name";

	static final String SAN_TAG_VIDEO_CARD_DRIVER_VERSION = "Driver Version";

	static final String SAN_TAG_PHYSICAL_MEMORY = "Physical Memory";

	static final String SAN_TAG_IP_ADDRESS = "IP";

	/**
	 * The dollar-prefixed markers, together with pe and se below, make up std_Events;
	 * AnalyticsSession logs $b, $e and $i as PLACE events when a session starts, ends or goes
	 * idle.
	 */
	static final String SAN_TAG_SESSION_START = "$b";

	static final String SAN_TAG_SESSION_STOP = "$e";

	static final String SAN_TAG_SESSION_IDLE = "$i";

	static final String SAN_TAG_PRODUCT_ENV = "pe";

	static final String SAN_TAG_SESSION_ENV = "se";

	/** The Constant DATEFORMATTER. */
	public static final SimpleDateFormat DATEFORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	/** The Constant DEFAULT_EVENT_SIZE. */
	static final int DEFAULT_EVENT_SIZE = 100000;

	/** The Constant MAX_PRODUCT_NAME_LEN. */
	static final int MAX_PRODUCT_NAME_LEN = 32;

	/** The Constant MAX_PRODUCT_VERSION_LEN. */
	static final int MAX_PRODUCT_VERSION_LEN = 32;

	/** The Constant MAX_KEY_NAME_LEN. */
	static final int MAX_KEY_NAME_LEN = 256;

	/** The Constant MAX_EVENT_PROPERTY_COUNT. */
	static final int MAX_EVENT_PROPERTY_COUNT = 200;

	/** The Constant MAX_PII_EMAIL_LOCAL_LEN. */
	static final int MAX_PII_EMAIL_LOCAL_LEN = 64;

	/** The Constant MAX_PII_EMAIL_DOMAIN_LEN. */
	static final int MAX_PII_EMAIL_DOMAIN_LEN = 255;

	/** The Constant MAX_PII_EMAIL_LEN. */
	static final int MAX_PII_EMAIL_LEN = 320;

	/** The Constant MAX_PII_LOCATION_LEN. */
	static final int MAX_PII_LOCATION_LEN = 3;

	/**
	 * Fixed-size list from Arrays.asList, so add or remove throws UnsupportedOperationException;
	 * it holds the three session markers and the pe and se event names.
	 */
	static final List<String> std_Events = Arrays.asList(SAN_TAG_SESSION_START,
			SAN_TAG_SESSION_STOP,
			SAN_TAG_SESSION_IDLE,
			SAN_TAG_PRODUCT_ENV,
			SAN_TAG_SESSION_ENV);

	/**
	 * Also fixed-size. It repeats OsName, OsVersion and Name through different constants, which a
	 * contains check tolerates. It leaves out LegalClassifiers, EventPermissions,
	 * EnvironmentPermissions and every std_Events name.
	 */
	static final List<String> std_Envs = Arrays.asList(OS_NAME_KEY,
			OS_VERSION_KEY,
			SAN_TAG_RT_DATA,
			SAN_TAG_PRODUCT_NAME,
			SAN_TAG_PRODUCT_VERSION,
			SAN_TAG_PRODUCT_PLATFORM,
			SAN_TAG_SDK_VER,
			SAN_TAG_ENDPOINT,
			SAN_TAG_PROTOCOL_VERSION,
			SAN_TAG_CUSTOMER_ID,
			SAN_TAG_USER_ID,
			SAN_TAG_PRODUCT_CONTEXT,
			SAN_TAG_PRODUCT_COMPONENT,
			SAN_TAG_PRODUCT_TAG,
			SAN_TAG_COMPONENT_ANALYTICS_NAME,
			SAN_TAG_COMPONENT_ANALYTICS_VERSION,
			SAN_TAG_DATA_SESSION_ID,
			SAN_TAG_DATA_TIMESTAMP,
			SAN_TAG_DATA_GO,
			SAN_TAG_DATA_EVENT,
			SAN_TAG_DATA_NAME,
			SAN_TAG_DATA_MAP,
			SAN_TAG_DATA_BLOB,
			SAN_TAG_DATA_VALUE,
			SAN_TAG_DATA_SESSION_TAG,
			SAN_TAG_DATA_SESSION_CUSTOMER_ID,
			SAN_TAG_DATA_SESSION_USER_ID,
			SAN_TAG_CLIENT_ENV,
			SAN_TAG_OS_NAME,
			SAN_TAG_OS_VERSION,
			SAN_TAG_OS_BUILD_NUMBER,
			SAN_TAG_OS_LOCALE,
			SAN_TAG_OS_ARCHITECTURE,
			SAN_TAG_OS_TIMEZONE,
			SAN_TAG_OS_VIRTUAL,
			SAN_TAG_JVM_FREE_MEMORY,
			SAN_TAG_JVM_MAX_MEMORY,
			SAN_TAG_JVM_TOTAL_MEMORY,
			SAN_TAG_NUM_MONITORS,
			SAN_TAG_PRIMARY_MONITOR_RES,
			SAN_TAG_MONITORS,
			SAN_TAG_MONITOR,
			SAN_TAG_RESOLUTION,
			SAN_TAG_NUM_PROCESSORS,
			SAN_TAG_NUM_LOGICAL_PROCESSORS,
			SAN_TAG_PROCESSORS,
			SAN_TAG_PROCESSOR,
			SAN_TAG_PROCESSOR_NAME,
			SAN_TAG_PROCESSOR_DESCRIPTION,
			SAN_TAG_PROCESSOR_MANUFACTURER,
			SAN_TAG_PROCESSOR_NUM_CORES,
			SAN_TAG_DISK_DRIVES,
			SAN_TAG_DISK_DRIVE,
			SAN_TAG_DISK_DRIVE_MODEL,
			SAN_TAG_DISK_DRIVE_SIZE,
			SAN_TAG_DISK_DRIVE_MEDIA_TYPE,
			SAN_TAG_VIDEO_CARDS,
			SAN_TAG_VIDEO_CARD,
			SAN_TAG_VIDEO_CARD_NAME,
			SAN_TAG_VIDEO_CARD_DRIVER_VERSION,
			SAN_TAG_PHYSICAL_MEMORY,
			SAN_TAG_IP_ADDRESS);
}
