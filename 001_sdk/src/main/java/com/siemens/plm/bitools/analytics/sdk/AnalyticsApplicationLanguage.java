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
	ENGLISH(ClientConstants.SAN_APP_LANGUAGE_EN_US),

	/** German. */
	GERMAN(ClientConstants.SAN_APP_LANGUAGE_DE_DE),

	/** French. */
	FRENCH(ClientConstants.SAN_APP_LANGUAGE_FR_FR),

	/** Italian. */
	ITALIAN(ClientConstants.SAN_APP_LANGUAGE_IT_IT),

	/** Spanish. */
	SPANISH(ClientConstants.SAN_APP_LANGUAGE_ES_ES),

	/** Japanese. */
	JAPANESE(ClientConstants.SAN_APP_LANGUAGE_JA_JP),

	/** Korean. */
	KOREAN(ClientConstants.SAN_APP_LANGUAGE_KO_KR),

	/** Simplified Chinese. */
	CHINESE_SIMPLIFIED(ClientConstants.SAN_APP_LANGUAGE_ZH_CN),

	/** Traditional Chinese. */
	CHINESE_TRADITIONAL(ClientConstants.SAN_APP_LANGUAGE_ZH_TW);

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
