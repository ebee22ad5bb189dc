package com.siemens.plm.sdk.dss.model;

public enum ConfigType {

	/**
	 * Associated item revision version is configured to latest.
	 */
	Latest, 
	/**
	 * Associated item revision version is configured using time stamp.
	 */
	Time
}
