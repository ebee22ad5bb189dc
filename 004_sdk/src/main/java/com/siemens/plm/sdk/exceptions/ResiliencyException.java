package com.siemens.plm.sdk.exceptions;

/**
 * Thrown for a response whose status code is one of ServiceResiliencySettings' httpStatusCodes,
 * so that the retry and circuit breaker policies act on it.
 */
public class ResiliencyException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public ResiliencyException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
