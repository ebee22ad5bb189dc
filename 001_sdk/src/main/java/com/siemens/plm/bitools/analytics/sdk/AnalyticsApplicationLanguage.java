/*
 * Fixed set of application languages, each holding the locale string that getAppLanguage returns;
 * Analytics.initialize stores that string as the std-AppLanguage product environment entry.
 */
package com.siemens.plm.bitools.analytics.sdk;

/**
 * The AnalyticsApplicationLanguage - the language the product's user interface runs in.
 */
public enum AnalyticsApplicationLanguage {

	/** English. */
	ENGLISH("en_US"),

	/** German. */
	GERMAN("de_DE"),

	/** French. */
	FRENCH("fr_FR"),

	/** Italian. */
	ITALIAN("it_IT"),

	/** Spanish. */
	SPANISH("es_ES"),

	/** Japanese. */
	JAPANESE("ja_JP"),

	/** Korean. */
	KOREAN("ko_KR"),

	/** Simplified Chinese. */
	CHINESE_SIMPLIFIED("zh_CN"),

	/** Traditional Chinese. */
	CHINESE_TRADITIONAL("zh_TW");

	/** The language. */
	private final String appLanguage;

	AnalyticsApplicationLanguage(String appLanguage) {
		this.appLanguage = appLanguage;
	}

	/**
	 * @return the locale string of the language, e.g. en_US
	 */
	public String getAppLanguage() {
		return appLanguage;
	}
}
