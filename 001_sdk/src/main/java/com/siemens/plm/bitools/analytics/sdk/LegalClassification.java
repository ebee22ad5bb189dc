/*
 * One legal classification: its id (the key of Analytics' enable flags), and whether it is
 * active, enforced (always sent), displayed to the user and initially enabled.
 */
package com.siemens.plm.bitools.analytics.sdk;

/**
 * The LegalClassification - a class of data that the user may allow or refuse.
 */
class LegalClassification {

	private String id;
	private String description;
	private boolean active;
	private boolean enforced;
	private boolean display;
	private boolean initial;

	/**
	 * The classifications used when the stored settings hold none: "0" unclassified (off unless
	 * enabled), "1" essential (always sent), "2" necessary and "3" optional (both on until
	 * disabled).
	 * @return the default classifications
	 */
	static LegalClassification[] getDefaultClassifications() {
		return new LegalClassification[] {
			new LegalClassification().id("0").description("Unclassified").active(true).enforced(false).display(false).initial(false),
			new LegalClassification().id("1").description("Essential").active(true).enforced(true).display(false).initial(true),
			new LegalClassification().id("2").description("Necessary").active(true).enforced(false).display(true).initial(true),
			new LegalClassification().id("3").description("Optional").active(true).enforced(false).display(true).initial(true)
		};
	}

	LegalClassification id(String id) {
		this.id = id;
		return this;
	}

	LegalClassification description(String description) {
		this.description = description;
		return this;
	}

	LegalClassification active(boolean active) {
		this.active = active;
		return this;
	}

	LegalClassification enforced(boolean enforced) {
		this.enforced = enforced;
		return this;
	}

	LegalClassification display(boolean display) {
		this.display = display;
		return this;
	}

	LegalClassification initial(boolean initial) {
		this.initial = initial;
		return this;
	}

	String getId() {
		return id;
	}

	String getDescription() {
		return description;
	}

	boolean isActive() {
		return active;
	}

	boolean isEnforced() {
		return enforced;
	}

	boolean isDisplay() {
		return display;
	}

	boolean isInitial() {
		return initial;
	}
}
