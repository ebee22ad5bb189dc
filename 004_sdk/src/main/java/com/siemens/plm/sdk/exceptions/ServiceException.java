package com.siemens.plm.sdk.exceptions;

/**
 * The error a service call reports: the response's status code and body.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public ServiceException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
