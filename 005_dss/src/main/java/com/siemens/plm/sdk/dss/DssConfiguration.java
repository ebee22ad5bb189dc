package com.siemens.plm.sdk.dss;

/**
 * The credentials that sign requests to the storage service, and the region and base domain that
 * its streaming and multipart uploads are sent to.
 */
public class DssConfiguration {

	private String ACCESS_KEY_ID;
	private String SECRET_ACCESS_KEY;
	private String region;
	private String baseDomain;

	public DssConfiguration(String accessKeyId, String secretAccessKey, String region, String baseDomain) {
		this.ACCESS_KEY_ID = accessKeyId;
		this.SECRET_ACCESS_KEY = secretAccessKey;
		this.region = region;
		this.baseDomain = baseDomain;
	}

	public String getACCESS_KEY_ID() {
		return ACCESS_KEY_ID;
	}

	public String getSECRET_ACCESS_KEY() {
		return SECRET_ACCESS_KEY;
	}

	public String getRegion() {
		return region;
	}

	public String getBaseDomain() {
		return baseDomain;
	}
}
