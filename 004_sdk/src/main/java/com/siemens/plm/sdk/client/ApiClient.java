/*
 * Builds, signs and sends HTTP requests to the configured service, and wraps each answer in an
 * ApiResponse. send and get each start a RequestBuilder on the service URL plus the path and hand
 * it to execute. execute applies the headers, signs the finished request and runs it through the
 * ServiceResiliency prepared in the constructor. Inside the resilient action, a status listed in
 * the resiliency settings becomes a ResiliencyException so that the retry and breaker policies see
 * it as a failure; if it still escapes, it is rethrown as ServiceException. send reads and parses
 * the whole body, while get returns the response unread so the caller can stream it.
 */
package com.siemens.plm.sdk.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;
import com.siemens.plm.sdk.exceptions.ResiliencyException;
import com.siemens.plm.sdk.exceptions.ServiceException;
import com.siemens.plm.sdk.internal.UrlConfiguration;
import com.siemens.plm.sdk.runtime.IClientConfig;
import com.siemens.plm.sdk.serviceresiliency.IServiceResiliency;
import com.siemens.plm.sdk.serviceresiliency.ServiceResiliency;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import siemens.plm.teamcenter.clientsecurity.adapters.impl.HttpRequestAdapter;
import siemens.plm.teamcenter.clientsecurity.impl.ClientSecurity;
import siemens.plm.teamcenter.clientsecurity.signatureversions.SignatureVersionFactory;

/**
 * Sends requests to the service URL of a client config, signed with its credentials and run
 * through its service resiliency settings.
 */
public class ApiClient implements IApiClient {

	/**
	 * A single mapper is shared by all instances and only readTree is called on it, which Jackson
	 * supports from many threads once the mapper is configured.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();

	private final IClientConfig config;
	private final IServiceResiliency serviceResiliency = new ServiceResiliency();

	public ApiClient(IClientConfig config) {
		this.config = config;
		// The settings must be in place before setupPolicies builds the policies from them, so
		// replacing the config's settings after this point does not reach the policies.
		serviceResiliency.setSettings(config.getServiceResiliencySettings());
		serviceResiliency.setupPolicies();
	}

	@Override
	public ApiResponse<JsonNode> send(String path, String method, Map<String, String> headers, JsonNode body) {
		// The path is joined to the service URL by plain concatenation, so it must begin with a
		// slash and carry any query already encoded.
		RequestBuilder builder = RequestBuilder.create(method).setUri(UrlConfiguration.getServiceUrl(config) + path);
		if (body != null)
			builder.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		HttpResponse response = execute(builder, headers);
		try {
			// A response without an entity yields an empty string, which parse turns into null
			// data rather than an error.
			String content = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			return new ApiResponse<>(response.getStatusLine().getStatusCode(), headersOf(response), parse(content));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public ApiResponse<HttpResponse> get(String path, Map<String, String> headers) {
		HttpResponse response = execute(RequestBuilder.get(UrlConfiguration.getServiceUrl(config) + path), headers);
		return new ApiResponse<>(response.getStatusLine().getStatusCode(), headersOf(response), response);
	}

	@Override
	public void checkStatusCode(ApiResponse<?> response, int expectedStatusCode) {
		if (response.getStatusCode() != expectedStatusCode)
			throw new ServiceException(response.getStatusCode(),
					"Expected status " + expectedStatusCode + " but got " + response.getStatusCode());
	}

	// synchronized: the service resiliency keeps a request's action between initializeResilientAction and execute
	private synchronized HttpResponse execute(RequestBuilder builder, Map<String, String> headers) {
		if (config.getHeaders() != null)
			config.getHeaders().forEach(builder::setHeader);
		if (headers != null)
			headers.forEach(builder::setHeader);
		HttpUriRequest request = builder.build();
		// Signing runs after every header and the entity are in place, so the signature is
		// computed over the final request; a new signer is built on every call.
		new ClientSecurity(new SignatureVersionFactory()).signRequest(new HttpRequestAdapter(request),
				config.getCredentials().getAccessKey(), config.getCredentials().getSecretAccessKey(),
				config.getSignatureVersion());

		serviceResiliency.initializeResilientAction(() -> {
			HttpResponse response = config.getHttpClient().execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (config.getServiceResiliencySettings().getHttpStatusCodes().contains(statusCode)) {
				// The entity is drained before the exception is thrown, so Apache HttpClient can
				// release the connection for the next attempt.
				EntityUtils.consumeQuietly(response.getEntity());
				throw new ResiliencyException(statusCode, String.valueOf(response.getStatusLine()));
			}
			return response;
		});
		try {
			return serviceResiliency.execute();
		} catch (ResiliencyException e) {
			throw new ServiceException(e.getStatusCode(), e.getMessage());
		}
	}

	private static Map<String, String> headersOf(HttpResponse response) {
		// Keys are case-insensitive, so Content-Type can be looked up in any case; when a header
		// name repeats, the last value wins.
		Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Header header : response.getAllHeaders())
			headers.put(header.getName(), header.getValue());
		return headers;
	}

	/**
	 * Empty content gives null. A body that is not valid JSON is kept as a text node instead of
	 * failing, so a plain-text error body still reaches the caller.
	 */
	private static JsonNode parse(String content) {
		if (content.isEmpty())
			return null;
		try {
			return objectMapper.readTree(content);
		} catch (IOException e) {
			return TextNode.valueOf(content);
		}
	}
}
