/*
 * Holds the SDK package's shared string keys, setting names with their default values, server
 * endpoints, validation patterns and fixed key lists; the class has only static final fields and
 * no methods. Time defaults are built from ONE_SECOND and ONE_MINUTE, so they are counts of
 * seconds. Size defaults are built from ONE_MEGABYTE. Several string values repeat under different
 * constant names, so a value alone does not tell which constant it came from.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Contains the list SDK defined constants (both environment variables and property settings)
 */
@SuppressWarnings({"UnusedDeclaration"})
final class ClientConstants {
    // shared client Constants

    static final String SAN_LOGGER = "SanLogger";
    // 12 equals six bytes written as two hex digits each, and 40 is the hex length of a 160-bit
    // SHA-1 digest.
    static final int MAC_ADDR_LEN = 12;
    static final int SHA1_LEN = 40;

    // system description property definitions
    // general information
    static final String SAN_PS_OS_NAME = "OsName";
    static final String SAN_PS_OS_VERSION = "OsVersion";
    static final String SAN_PS_OS_ARCH = "OsArch";
    static final String SAN_PS_OS_LOCALE = "OsLocale";
    static final String SAN_PS_OS_TIMEZONE = "TZ";
    static final String SAN_PS_OS_VIRTUAL = "Virtual";
    // Monitor information
    static final String SAN_PS_NUM_MONITORS = "Number of Monitors";
    // Monitors come as a plural container key and a singular per-item key; processors, disk drives
    // and video cards follow the same plural and singular pairing.
    static final String SAN_PS_PRIMARY_MONITOR_RES = "Primary Monitor Resolution";
    static final String SAN_PS_MONITORS = "Monitors";
    static final String SAN_PS_MONITOR = "Monitor";
    static final String SAN_PS_RESOLUTION = "Resolution";
    // Java VM memory information
    static final String SAN_PS_JVM_FREE_MEMORY = "JVM Free Memory";
    static final String SAN_PS_JVM_MAX_MEMORY = "JVM Max Memory";
    static final String SAN_PS_JVM_TOTAL_MEMORY = "JVM Total Memory";
    // Processor information
    static final String SAN_PS_NUM_PROCESSORS = "Number of Processors";
    static final String SAN_PS_NUM_LOGICAL_PROCESSORS = "Number of Logical Processors";
    static final String SAN_PS_PROCESSORS = "Processors";
    static final String SAN_PS_PROCESSOR = "Processor";
    // The value Name is shared with SAN_PS_VIDEO_CARD_NAME and PRODUCT_NAME_KEY, so these keys are
    // distinct only inside their own section.
    static final String SAN_PS_PROCESSOR_NAME = "Name";
    static final String SAN_PS_PROCESSOR_DESCRIPTION = "Description";
    static final String SAN_PS_PROCESSOR_MANUFACTURER = "Manufacturer";
    static final String SAN_PS_PROCESSOR_NUM_CORES = "Number of Cores";
    // Disk Drive Information
    static final String SAN_PS_DISK_DRIVES = "Disk Drives";
    static final String SAN_PS_DISK_DRIVE = "Disk Drive";
    static final String SAN_PS_DISK_DRIVE_MODEL = "Model";
    static final String SAN_PS_DISK_DRIVE_SIZE = "Size";
    static final String SAN_PS_DISK_DRIVE_MEDIA_TYPE = "Media Type";
    // Video Card Information
    static final String SAN_PS_VIDEO_CARDS = "Video Cards";
    static final String SAN_PS_VIDEO_CARD = "Video Card";
    static final String SAN_PS_VIDEO_CARD_NAME = "Name";
    static final String SAN_PS_VIDEO_CARD_DRIVER_VERSION = "Driver Version";
    // Physical Memory
    static final String SAN_PS_PHYSICAL_MEMORY = "Physical Memory";

    // Product definition keys
    static final String ENDPOINT_KEY = "Endpoint";
    // ENDPOINT_KEY, declared just above, is also the first entry of std_Events.
    static final String PRODUCT_NAME_KEY = "Name";
    static final String PRODUCT_VERSION_KEY = "Version";
    static final String PRODUCT_PLATFORM_KEY = "Platform";
    static final String PRODUCT_REGISTERED_KEY = "Registered";

    static final String PRODUCT_LAST_CONFIG_ACCESS = "LastConfigAccess";
    static final String PRODUCT_SETTINGS = "Settings";
    static final String PRODUCT_INHIBIT = "Inhibit";
    static final String PRODUCT_LAST_SERVER = "Server";
    // This product key differs from the tag key std-OptOut in SAN_TAG_STANDARD_OPT_OUT_KEY; the
    // two are separate strings.
    static final String PRODUCT_PENDING_STANDARD_OPT_OUT_KEY = "PendingStdOptOut";
    static final String PRODUCT_LAST_SERVER_ACCESS = "LastServerAccess";
    static final String PRODUCT_LAST_ACTIVE = "LastActive";

    // built in santag keys
    // Standard Software Tag definitions
    static final String SAN_TAG_STANDARD_OPT_OUT_KEY = "std-OptOut";
    // Every tag key from std-OptOut through std-SanPII begins with the std- prefix held in
    // SAN_STANDARD_PRODUCT_ENV_PREFIX, so a startsWith test against it matches each one; the value
    // constants do not carry the prefix.
    static final String SAN_TAG_STANDARD_OPT_NECESSARY_KEY = "std-EnabledNecessary";
    static final String SAN_TAG_STANDARD_OPT_OPTIONAL_KEY = "std-EnabledOptional";
    // There are two spellings of boolean values, lowercase true/false and capitalised Yes/No, and
    // a case-sensitive compare against one pair never matches the other.
    static final String SAN_TAG_STANDARD_VALUE_TRUE = "true";
    static final String SAN_TAG_STANDARD_VALUE_FALSE = "false";
    static final String SAN_TAG_STANDARD_VALUE_YES = "Yes";
    static final String SAN_TAG_STANDARD_VALUE_NO = "No";

    static final String SAN_TAG_STANDARD_FULL_PRODUCT_VERSION_KEY = "std-FullVersion";
    static final String SAN_TAG_STANDARD_APP_LANGUAGE_KEY = "std-AppLanguage";
    static final String SAN_TAG_STANDARD_INCREMENTAL_PE_KEY = "std-Incremental";

    // Standard Software Markup definitions
    static final String SAN_TAG_STD_CMD = "std-Cmd";
    // std_Envs lists seven of these markup keys; std-Cmd, std-Error, std-Place and std-SanPII are
    // not in it.
    static final String SAN_TAG_STD_NAME = "std-Name";
    static final String SAN_TAG_STD_ERROR = "std-Error";
    static final String SAN_TAG_STD_ERRCODE = "std-ErrCode";
    static final String SAN_TAG_STD_ERRMSG = "std-ErrMsg";
    static final String SAN_TAG_STD_TRACE = "std-Trace";
    static final String SAN_TAG_STD_LOC = "std-Loc";
    static final String SAN_TAG_STD_LIB = "std-Lib";
    static final String SAN_TAG_STD_META = "std-Meta";
    static final String SAN_TAG_STD_PLACE = "std-Place";
    static final String SAN_TAG_STD_SANPII = "std-SanPII";

    // user information keys
    static final String SAN_USER_EMAIL_KEY = "em";
    // Both short user keys also appear in std_Events.
    static final String SAN_USER_LOCATION_KEY = "loc";

    // System wide Category definitions
    static final String SAN_TAG_CATEGORY_EDITION_KEY = "Edition";
    // None of the category keys carry the std- prefix, so a prefix test keeps them apart from the
    // standard tags.
    static final String SAN_TAG_CATEGORY_COMPONENT_KEY = "Component";
    static final String SAN_TAG_CATEGORY_PACKAGE_KEY = "Package";
    static final String SAN_TAG_CATEGORY_LICENSING_MODEL_KEY = "LicensingModel";
    static final String SAN_TAG_CATEGORY_DEPLOYMENT_MODEL_KEY = "DeploymentModel";
    static final String SAN_TAG_CATEGORY_USER_KEY = "User";
    static final String SAN_TAG_CATEGORY_TEST_KEY = "Test";
    static final String SAN_TAG_CATEGORY_OTHER_KEY = "Other";
    static final String SAN_TAG_CATEGORY_ACCESS_POINT_KEY = "AccessPoint";
    static final String SAN_TAG_CATEGORY_ENTITLEMENT_TYPE_KEY = "EntitlementType";
    static final String SAN_TAG_CATEGORY_PRODUCT_SKU_KEY = "ProductSKU";
    static final String SAN_TAG_CATEGORY_CLIENT_PRODUCT_KEY = "ClientProduct";
    // Unlike its neighbours this value is uppercase with underscores, and it differs from
    // EnvProduct on the next line.
    static final String SAN_TAG_ENV_PRODUCT = "SANTAG_ENV_PRODUCT";
    static final String SAN_TAG_CATEGORY_ENV_PRODUCT_KEY = "EnvProduct";
    static final String SAN_TAG_CATEGORY_DEPLOYMENT_ENVIRONMENT_KEY = "DeploymentEnvironment";

    // product language definitions
    static final String SAN_APP_LANGUAGE_CS_CZ = "cs_CZ";
    // Codes take the form language_COUNTRY with an underscore, for example pt_BR; NONE is the one
    // value outside that form.
    static final String SAN_APP_LANGUAGE_DE_DE = "de_DE";
    static final String SAN_APP_LANGUAGE_EN_US = "en_US";
    static final String SAN_APP_LANGUAGE_ES_ES = "es_ES";
    static final String SAN_APP_LANGUAGE_FR_FR = "fr_FR";
    static final String SAN_APP_LANGUAGE_HU_HU = "hu_HU";
    static final String SAN_APP_LANGUAGE_IT_IT = "it_IT";
    static final String SAN_APP_LANGUAGE_JA_JP = "ja_JP";
    static final String SAN_APP_LANGUAGE_KO_KR = "ko_KR";
    static final String SAN_APP_LANGUAGE_PL_PL = "pl_PL";
    static final String SAN_APP_LANGUAGE_PT_BR = "pt_BR";
    static final String SAN_APP_LANGUAGE_RU_RU = "ru_RU";
    static final String SAN_APP_LANGUAGE_ZH_CN = "zh_CN";
    static final String SAN_APP_LANGUAGE_ZH_TW = "zh_TW";
    static final String SAN_APP_LANGUAGE_NONE = "NONE";

    // These are fixed names. These should not be changed.
    static final String SAN_PS_FILE_NAME = "SanData";
    // alternate file name prefix
    static final String SAN_ALT_PS_PREFIX = "Ts";
    // prefix of the standard tags
    static final String SAN_STANDARD_PRODUCT_ENV_PREFIX = "std-";
    // property key for last client product query in days
    static final String SAN_CLIENT_LAST_CLIENT_QUERY = "LastClientQuery";
    // minimum time delay to query for client in days
    static final int SAN_CLIENT_QUERY_EXPIRATION_DAYS = 7;

    // basic client information
    static final Pattern PRODUCT_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9.]+$");

    // Repeats the literal en_US rather than referring to SAN_APP_LANGUAGE_EN_US, so changing one
    // leaves the other unchanged.
    static final String DEFAULT_PRODUCT_LANGUAGE = "en_US";
    // Both patterns are anchored with ^ and $ and need at least one character, so an empty string
    // fails. The name pattern allows only letters, digits and dots: Prod.2 passes and Prod 2
    // fails. The version pattern also allows colon, hyphen, underscore and space, so 1.2-beta_3
    // build:7 passes.
    static final Pattern PRODUCT_VERSION_PATTERN = Pattern.compile("^[A-Za-z0-9.:\\-_ ]+$");

    // time constants in seconds
    static final int ONE_SECOND = 1;
    // ONE_DAY_IN_SECONDS works out to 24 * 60 * 60 = 86400.
    static final int ONE_MINUTE = 60;
    static final int ONE_DAY_IN_SECONDS = 24 * 60 * ONE_MINUTE;
    // A size, not a time: 1024 * 1024 = 1,048,576. It is used for MAX_CACHE_FILE_SIZE and
    // DEFAULT_SEND_THRESHOLD, and doubled to 2,097,152 for DEFAULT_MAX_MEMORY_SIZE.
    static final int ONE_MEGABYTE = 1024 * 1024;
    // default send interval for auto send period
    static final int DEFAULT_SEND_INTERVAL = 300;
    // DEFAULT_SEND_INTERVAL above is the literal 300 rather than being built from ONE_MINUTE,
    // though it equals DEFAULT_RESEND_TIME (5 * 60 = 300).
    static final int MAX_CACHE_FILE_SIZE = ONE_MEGABYTE;

    // global settings
    static final String SETTING_DISABLED = "disabled";
    // Most lowercase SETTING_ names are followed by a DEFAULT_ value; for example resend_time
    // defaults to 300 and resend_delta to 15 * 60 = 900.
    static final String SETTING_RESEND_TIME = "resend_time";
    static final int DEFAULT_RESEND_TIME = 5 * ONE_MINUTE;
    static final String SETTING_RESEND_DELTA = "resend_delta";
    static final int DEFAULT_RESEND_DELTA = 15 * ONE_MINUTE;
    static final String SETTING_EVENT_PER_MINUTE = "max_event_per_minute";
    static final int DEFAULT_EVENT_PER_MINUTE = 0;
    static final String SETTING_EVENT_PER_HOUR = "max_event_per_hour";
    static final int DEFAULT_EVENT_PER_HOUR = 0;

    // Package definitions

    // maximum record size
    static final String SETTING_RECORD_SIZE = "max_record_size";
    static final int DEFAULT_RECORD_SIZE = 511800;
    // maximum event size
    static final String SETTING_EVENT_SIZE = "max_event_size";
    // maximum cache file count
    static final String SETTING_CACHE_MAX_FILE_COUNT = "max_cache_size";
    // max_event_size, declared just above, has no DEFAULT_ counterpart, while the cache file count
    // defaults to 50.
    static final int DEFAULT_CACHE_MAX_FILE_COUNT = 50;
    // pause time
    static final String SETTING_PAUSE_TIME = "pause_time";
    static final int DEFAULT_PAUSE_TIME = ONE_SECOND;
    // flush time
    static final String SETTING_FLUSH_TIME = "flush_time";
    // The flush time default is 6 * 60 = 360 seconds, and the pause default is one second.
    static final int DEFAULT_FLUSH_TIME = 6 * ONE_MINUTE;
    // default send threshold
    static final String SETTING_SEND_THRESHOLD = "send_threshold";
    static final int DEFAULT_SEND_THRESHOLD = ONE_MEGABYTE;
    // retention time for records in days
    static final String SETTING_RETENTION_DAYS = "retention_days";
    static final int DEFAULT_RETENTION_DAYS = 30;
    // maximum in memory data
    static final String SETTING_MAX_MEMORY_SIZE = "max_memory_size";
    static final int DEFAULT_MAX_MEMORY_SIZE = 2 * ONE_MEGABYTE;

    // terminate time
    static final String SETTING_TERMINATE_TIME = "terminate_time";
    // The terminate default is 15 * 1 = 15 seconds.
    static final int DEFAULT_TERMINATE_TIME = ONE_SECOND * 15;

    // connect timeout
    static final int DEFAULT_CONNECT_TIMEOUT = ONE_SECOND * 10;
    // connect timeout time
    static final String SETTING_CONNECT_TIME = "connect_time";
    // There are two connect values: DEFAULT_CONNECT_TIMEOUT is 10 seconds and has no setting name,
    // while connect_time defaults to 3 seconds.
    static final int DEFAULT_CONNECT_TIME = ONE_SECOND * 3;

    // disable certificates setting
    static final String SETTING_DISABLE_CERTIFICATES = "disable_certificates";
    // Held as the int 0, not as a boolean.
    static final int DEFAULT_DISABLE_CERTIFICATES = 0;

    // inhibit setting
    static final String SETTING_INHIBIT = "inhibit";

    // product level information
    static final String SETTING_GATEWAY = "gateway";
    // These product-level keys have no DEFAULT_ constants in this class.
    static final String SETTING_PII_PUBLIC_KEY = "sank";
    static final String SETTING_CHECKSUM_DISABLE = "nocksum";
    static final String SETTING_CHECKSUM_KEY = "cksumkey";
    // These are the default urls of the SAN servers
    static final String DEFAULT_GATEWAY = "https://gateway.example/sangateway/";
    // Gateway and configurator endpoints each come in a default, internal and development set, and
    // each ends with a slash.
    static final String INTERNAL_GATEWAY = "https://gateway-internal.example/sangateway/";
    static final String DEVELOPMENT_GATEWAY = "https://gateway-dev.example/sangateway/";
    // This enables an override by an environment variable
    static final String ENV_VAR_GATEWAY = "SAN_GATEWAY";

    static final String DEFAULT_CONFIGURATOR = "https://configserver.example/configserver/";
    static final String INTERNAL_CONFIGURATOR = "https://configserver-internal.example/configserver/";
    static final String DEVELOPMENT_CONFIGURATOR = "https://configserver-dev.example/configserver/";

    // Unlike the other endpoints this one uses plain HTTP to a numeric host, and it has no
    // default, internal or development variants.
    static final String AWS_URL = "http://169.254.169.254/latest/meta-data/";

    // This enables an override by an environment variable
    static final String ENV_VAR_CONFIGURATOR = "SAN_CONFIGURATOR";

    // default wait before getting a new config
    static final int DEFAULT_CONFIG_WAIT = 5;

    // user agent prefix
    static final String SAN_USER_AGENT = "Analytics/";

    // Aggregation Suffixes
    static final String AGGREGATE_SUM = " sum";
    // Each suffix starts with a space, so appending AGGREGATE_SUM to Load gives Load sum.
    static final String AGGREGATE_CNT = " count";
    static final String AGGREGATE_MAX = " max";
    static final String AGGREGATE_MIN = " min";
    static final String AGGREGATE_AVG = " average";

    // Count limits: at most 10 last places or commands and 50 stack trace items.
    static final int MAX_LAST_PLACE_OR_COMMAND_COUNT = 10;
    static final int MAX_STACK_TRACE_ITEM_COUNT = 50;

    // lists of standard keys
    static final List<String> std_Events = Arrays.asList(ENDPOINT_KEY, SAN_TAG_STANDARD_OPT_OUT_KEY, SAN_USER_EMAIL_KEY,
            SAN_USER_LOCATION_KEY);
    // These lists come from Arrays.asList, so they are fixed-size: set works, but add and remove
    // throw UnsupportedOperationException. std_Events holds four keys and std_Envs holds seven.
    static final List<String> std_Envs = Arrays.asList(SAN_TAG_STD_NAME, SAN_TAG_STD_ERRCODE, SAN_TAG_STD_ERRMSG,
            SAN_TAG_STD_TRACE, SAN_TAG_STD_LOC, SAN_TAG_STD_LIB, SAN_TAG_STD_META);
    // An empty fixed-size list; adding to it throws UnsupportedOperationException.
    static final List<String> std_Optional = Arrays.<String>asList();
}
