/*
 * Mutable settings read by ApiClient: where requests go, which credentials and signature versions
 * sign them, headers added to every request, the logger, and the resiliency settings. Most fields
 * start with usable defaults. The URL parts and credentials start null, and the HTTP client is
 * created on first get. Setters store references as given, so a caller who changes a map or
 * settings object afterwards changes what later requests use.
 */
package com.siemens.plm.sdk.runtime;

import com.siemens.plm.logger.IServiceLogger;
import com.siemens.plm.sdk.internal.DefaultClientLogger;
import com.siemens.plm.sdk.serviceresiliency.ServiceResiliencySettings;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

import siemens.plm.teamcenter.clientsecurity.signatureversions.SigningAlgorithms;

/**
 * Holds what a client needs to reach and sign calls to a service.
 */
public class ClientConfig implements IClientConfig {

	private String baseDomain;
	private ICredentials credentials;
	private HttpClient httpClient;
	private String serviceUrl;
	private String serviceName;
	private String serviceAlias;
	/**
	 * This starts empty rather than null, but setHeaders accepts null, which ApiClient checks for
	 * before applying headers.
	 */
	private Map<String, String> headers = new HashMap<>();
	/**
	 * Plain requests default to the S3 signing algorithm and streaming requests to S3S; each can
	 * be replaced on its own.
	 */
	private SigningAlgorithms signatureVersion = SigningAlgorithms.S3;
	private SigningAlgorithms streamingSignatureVersion = SigningAlgorithms.S3S;
	private IServiceLogger logger = new DefaultClientLogger();
	private String region;
	/**
	 * ApiClient hands this object to its policies in its constructor, so replace it before
	 * building a client.
	 */
	private ServiceResiliencySettings serviceResiliencySettings = new ServiceResiliencySettings();

	@Override
	public void setBaseDomain(String baseDomain) {
		this.baseDomain = baseDomain;
	}

	@Override
	public String getBaseDomain() {
		return baseDomain;
	}

	@Override
	public ICredentials getCredentials() {
		return credentials;
	}

	@Override
	public void setCredentials(ICredentials credentials) {
		this.credentials = credentials;
	}

	/**
	 * @return the client set, or else one that takes the JVM's system properties (trust store, proxy)
	 */
	@Override
	public HttpClient getHttpClient() {
		// The default client is built on first use rather than at construction, so a client set
		// before the first request means the default is never created.
		if (httpClient == null)
			httpClient = HttpClients.createSystem();
		return httpClient;
	}

	@Override
	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	@Override
	public String getServiceUrl() {
		return serviceUrl;
	}

	@Override
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@Override
	public String getServiceAlias() {
		return serviceAlias;
	}

	@Override
	public void setServiceAlias(String serviceAlias) {
		this.serviceAlias = serviceAlias;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public SigningAlgorithms getSignatureVersion() {
		return signatureVersion;
	}

	@Override
	public void setSignatureVersion(SigningAlgorithms signatureVersion) {
		this.signatureVersion = signatureVersion;
	}

	@Override
	public SigningAlgorithms getStreamingSignatureVersion() {
		return streamingSignatureVersion;
	}

	@Override
	public void setStreamingSignatureVersion(SigningAlgorithms signatureVersion) {
		this.streamingSignatureVersion = signatureVersion;
	}

	@Override
	public IServiceLogger getLogger() {
		return logger;
	}

	@Override
	public void setLogger(IServiceLogger logger) {
		this.logger = logger;
	}

	@Override
	public String getRegion() {
		return region;
	}

	@Override
	public void setRegion(String region) {
		this.region = region;
	}

	@Override
	public ServiceResiliencySettings getServiceResiliencySettings() {
		return serviceResiliencySettings;
	}

	@Override
	public void setServiceResiliencySettings(ServiceResiliencySettings serviceResiliencySettings) {
		this.serviceResiliencySettings = serviceResiliencySettings;
	}
}
