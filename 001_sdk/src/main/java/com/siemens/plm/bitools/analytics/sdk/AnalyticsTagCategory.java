/*
 * Fixed set of tag categories, each holding the label string that getCategory returns;
 * AnalyticsSession.addTag passes that label to Analytics.addNewTag, while the enum constant itself
 * goes to Analytics.existsInMainTagMap.
 */
package com.siemens.plm.bitools.analytics.sdk;

/**
 * The AnalyticsTagCategory - Defines the static list of string categories that
 * are used for user tags with the session.
 * 
 */
public enum AnalyticsTagCategory {

	/** The edition. */
	EDITION("Edition"),

	/** The component. */
	COMPONENT("Component"),

	/** The package. */
	PACKAGE("Package"),

	/** The licensing model. */
	LICENSING_MODEL("LicensingModel"),

	/** The deployment model. */
	DEPLOYMENT_MODEL("DeploymentModel"),

	/** The user. */
	USER("User"),

	/** The test. */
	TEST("Test"),

	/** The other. */
	OTHER("Other"),

	/** The access point. */
	ACCESS_POINT("AccessPoint"),

	/** The entitlement type. */
	ENTITLEMENT_TYPE("EntitlementType"),

	/** The product sku. */
	PRODUCT_SKU("ProductSKU"),

	/** The client product. */
	CLIENT_PRODUCT("ClientProduct"),
	
	/** The deployment environment */
	DEPLOYMENT_ENVIRONMENT("DeploymentEnvironment");

	/** The category. */
	String category;

	/**
	 * Instantiates a new analytics tag category.
	 *
	 * @param category
	 *            the category
	 */
	private AnalyticsTagCategory(String category) {
		// The label, not name(), is what addTag passes on: LICENSING_MODEL yields LicensingModel.
		this.category = category;
	}

	/**
	 * Gets the category.
	 *
	 * @return the category
	 */
	String getCategory() {
		// Package-private, so code outside this package cannot read the label.
		return category;
	}

}
