package com.siemens.plm.sdk.runtime;

/*
 * This class is the basic credential implementation.
 * Implements ICredentials 
 */
public class BasicCredentials implements ICredentials {

	private String accessKey = null;
	private String secretAccessKey = null;

	/**
	 * Basic credentials constructor
	 * 
	 * @param accessKey accessKey
	 * @param secretAccessKey secretAccessKey
	 */
	public BasicCredentials(String accessKey, String secretAccessKey) {
		this.accessKey = accessKey;
		this.secretAccessKey = secretAccessKey;
	}

	/**
	 * @return the access key given to the constructor
	 */
	@Override
	public String getAccessKey() {
		return accessKey;
	}

	/**
	 * @return the secret access key given to the constructor
	 */
	@Override
	public String getSecretAccessKey() {
		return secretAccessKey;
	}
}
