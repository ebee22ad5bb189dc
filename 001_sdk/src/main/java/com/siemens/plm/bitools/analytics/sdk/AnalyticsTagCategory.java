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
	EDITION(ClientConstants.SAN_TAG_CATEGORY_EDITION_KEY),

	/** The component. */
	COMPONENT(ClientConstants.SAN_TAG_CATEGORY_COMPONENT_KEY),

	/** The package. */
	PACKAGE(ClientConstants.SAN_TAG_CATEGORY_PACKAGE_KEY),

	/** The licensing model. */
	LICENSING_MODEL(ClientConstants.SAN_TAG_CATEGORY_LICENSING_MODEL_KEY),

	/** The deployment model. */
	DEPLOYMENT_MODEL(ClientConstants.SAN_TAG_CATEGORY_DEPLOYMENT_MODEL_KEY),

	/** The user. */
	USER(ClientConstants.SAN_TAG_CATEGORY_USER_KEY),

	/** The test. */
	TEST(ClientConstants.SAN_TAG_CATEGORY_TEST_KEY),

	/** The other. */
	OTHER(ClientConstants.SAN_TAG_CATEGORY_OTHER_KEY),

	/** The access point. */
	ACCESS_POINT(ClientConstants.SAN_TAG_CATEGORY_ACCESS_POINT_KEY),

	/** The entitlement type. */
	ENTITLEMENT_TYPE(ClientConstants.SAN_TAG_CATEGORY_ENTITLEMENT_TYPE_KEY),

	/** The product sku. */
	PRODUCT_SKU(ClientConstants.SAN_TAG_CATEGORY_PRODUCT_SKU_KEY),

	/** The client product. */
	CLIENT_PRODUCT(ClientConstants.SAN_TAG_CATEGORY_CLIENT_PRODUCT_KEY),
	
	/** The deployment environment */
	DEPLOYMENT_ENVIRONMENT(ClientConstants.SAN_TAG_CATEGORY_DEPLOYMENT_ENVIRONMENT_KEY);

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
