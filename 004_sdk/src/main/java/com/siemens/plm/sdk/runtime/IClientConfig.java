package com.siemens.plm.sdk.runtime;

import com.siemens.plm.logger.IServiceLogger;
import com.siemens.plm.sdk.serviceresiliency.ServiceResiliencySettings;

import java.util.Map;

import org.apache.http.client.HttpClient;

import siemens.plm.teamcenter.clientsecurity.signatureversions.SigningAlgorithms;

public interface IClientConfig {

    /**
     * Sets the base domain of the service
     */
    public void setBaseDomain(String baseDomain);

    /**
     * Get the base domain
     */
    public String getBaseDomain();

    /**
     * Get the credentials for service call
     */
    public ICredentials getCredentials();
 

    /**
     * Sets the credentials for service call
     */
    public void setCredentials(ICredentials credentials);
     

    /**
     * Gets the configured httpClient for service call
     */
    public HttpClient getHttpClient();
    
    /**
    * Sets the httpClient for service call
    */
    public void setHttpClient(HttpClient httpClient);

    /**
     * Gets the Service url for service call
     */
    public String getServiceUrl();

    /**
     * Sets the service url if user has a dedicated URL for service when deployed
     */
    public void setServiceUrl(String serviceUrl);

    /**
     * Gets the service name. This appears in the URL of the service like
     * if serviceName is myService then the URL will look like
     * https://myService.region.base-domain
     * This should be set if the serviceAlias is not set.
     */
    public String getServiceName();

    /**
     * Sets the service name, This appears in the URL of the service like
     * if serviceName is myService then the URL will look like
     * https://myService.region.base-domain
     * This should be set if the serviceAlias is not set.
     */
    public void setServiceName(String serviceName);

    public String getServiceAlias();
    /**
     * Sets the Service alias to use. Once this is set, service name is not used.
     * This is used if user wants to use a specific routing logic for calling the service
     */
    public void setServiceAlias(String serviceAlias);

    /**
     * Gets the additional headers if defined to use for http call
     */
    public Map<String, String> getHeaders();

    /**
     * Sets the additional headers whcih we can send in http call
     */
    public void setHeaders(Map<String, String> headers);

    /**
     * Gets the signature version to use while making a http call
     */
    public SigningAlgorithms getSignatureVersion();

    /**
     * Sets the signature version which is used to create signature for http call
     */
    public void setSignatureVersion(SigningAlgorithms signatureVersion);

    /**
     * Gets the signature version to use while making a streaming http call
     */
    public SigningAlgorithms getStreamingSignatureVersion();

    /**
     * Sets the signature version which is used to create signature for streaming http call
     */
    public void setStreamingSignatureVersion(SigningAlgorithms signatureVersion);

    /**
     * Gets the configured logger
     */
    public IServiceLogger getLogger();

    /**
     * User can overwrite the logger i.e. IServiceLogger to implent user defined logger
     * Once the user defined implementation is set it should use the same for logging
     */
    public void setLogger(IServiceLogger logger);

    /**
     * Gets the configured service region
     */
    public String getRegion();

    /**
     * Sets the service region. If the region is not set then we use us-east-1
     */
    public void setRegion(String region);

	/**
	 * @return the serviceResiliencySettings
	 */
	ServiceResiliencySettings getServiceResiliencySettings();

	/**
	 * @param serviceResiliencySettings the serviceResiliencySettings to set
	 */
	void setServiceResiliencySettings(ServiceResiliencySettings serviceResiliencySettings);
	
}
