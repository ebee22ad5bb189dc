/*
 * Describes a client context as an expiration value plus lists of allowed services and allowed
 * accounts. Jackson serializes each of them under the key of the same name.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClientContextConfiguration {
	/**
	 * As a primitive int it is never null, so NON_NULL never omits it, and an unset value is
	 * written as 0.
	 */
	private int expiration;
	/**
	 * Either list is left out of the JSON when null, but an empty list is still written as [].
	 */
	private List<String> allowedServices;
	private List<String> allowedAccounts;

	@JsonGetter("expiration")
	public int getExpiration() {
		return this.expiration;
	}

	@JsonSetter("expiration")
	public void setExpiration(int expiration) {
		this.expiration = expiration;
	}

	@JsonGetter("allowedServices")
	public List<String> getAllowedServices() {
		return this.allowedServices;
	}

	@JsonSetter("allowedServices")
	public void setAllowedServices(List<String> allowedServices) {
		this.allowedServices = allowedServices;
	}

	@JsonGetter("allowedAccounts")
	public List<String> getAllowedAccounts() {
		return this.allowedAccounts;
	}

	@JsonSetter("allowedAccounts")
	public void setAllowedAccounts(List<String> allowedAccounts) {
		this.allowedAccounts = allowedAccounts;
	}
}
