/*
 * Mutable bean carrying two sets of caller identity for a request: the origin account and user,
 * and the account, user, service and API of the preceding caller. ISessionInfo exposes one
 * instance, and ServiceCustomLogger copies eight of its ten values into each log event. Accessors
 * are final and do no validation, so any value may be null.
 */
package com.siemens.plm.webapp.logger;

public class ClientContext {

	/**
	 * Logged as OriginAccountId, OriginAccountName and OriginUserId; originAccountUrn and
	 * originUserUrn are stored here but are not among the logged fields.
	 */
	private String originAccountId;
	private String originAccountName;
	private String originAccountUrn;
	private String originUserId;
	private String originUserUrn;
	/**
	 * All five preceding-caller fields are logged under the same names with a capital first
	 * letter.
	 */
	private String precedingCallerAccountId;
	private String precedingCallerAccountName;
	private String precedingCallerUserId;
	private String precedingCallerService;
	private String precedingCallerApi;

	public final String getOriginAccountId() {
		return originAccountId;
	}

	public final void setOriginAccountId(String value) {
		originAccountId = value;
	}

	public final String getOriginAccountName() {
		return originAccountName;
	}

	public final void setOriginAccountName(String value) {
		originAccountName = value;
	}

	public final String getOriginAccountUrn() {
		return originAccountUrn;
	}

	public final void setOriginAccountUrn(String value) {
		originAccountUrn = value;
	}

	public final String getOriginUserId() {
		return originUserId;
	}

	public final void setOriginUserId(String value) {
		originUserId = value;
	}

	public final String getOriginUserUrn() {
		return originUserUrn;
	}

	public final void setOriginUserUrn(String value) {
		originUserUrn = value;
	}

	public final String getPrecedingCallerAccountId() {
		return precedingCallerAccountId;
	}

	public final void setPrecedingCallerAccountId(String value) {
		precedingCallerAccountId = value;
	}

	public final String getPrecedingCallerAccountName() {
		return precedingCallerAccountName;
	}

	public final void setPrecedingCallerAccountName(String value) {
		precedingCallerAccountName = value;
	}

	public final String getPrecedingCallerUserId() {
		return precedingCallerUserId;
	}

	public final void setPrecedingCallerUserId(String value) {
		precedingCallerUserId = value;
	}

	public final String getPrecedingCallerService() {
		return precedingCallerService;
	}

	public final void setPrecedingCallerService(String value) {
		precedingCallerService = value;
	}

	public final String getPrecedingCallerApi() {
		return precedingCallerApi;
	}

	public final void setPrecedingCallerApi(String value) {
		precedingCallerApi = value;
	}
}
