/*
 * Pairs a response's status code, header map and payload; the fields are final, but the map and
 * payload are stored as passed in, not copied.
 */
package com.siemens.plm.sdk.client;

import java.util.Map;

/**
 * Status code, headers and data of a service response.
 */
public class ApiResponse<T> {

	private final int statusCode;
	private final Map<String, String> headers;
	private final T data;

	public ApiResponse(int statusCode, Map<String, String> headers, T data) {
		this.statusCode = statusCode;
		this.headers = headers;
		this.data = data;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public T getData() {
		return data;
	}
}
