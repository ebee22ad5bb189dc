package com.siemens.plm.sdk.client;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Sends signed requests to the service that a client config points at.
 */
public interface IApiClient {

	/**
	 * Sends a JSON request and reads the JSON response.
	 * @param path path below the service URL, with its query
	 * @param method HTTP method
	 * @param headers additional headers, or null
	 * @param body JSON body, or null
	 */
	ApiResponse<JsonNode> send(String path, String method, Map<String, String> headers, JsonNode body);

	/**
	 * Sends a GET request and hands back the response to stream its content.
	 */
	ApiResponse<HttpResponse> get(String path, Map<String, String> headers);

	/**
	 * @throws com.siemens.plm.sdk.exceptions.ServiceException when the response's status code isn't the expected one
	 */
	void checkStatusCode(ApiResponse<?> response, int expectedStatusCode);
}
