package com.siemens.plm.sdk.serviceresiliency;

import com.siemens.plm.logger.DefaultLogger;
import com.siemens.plm.logger.IServiceLogger;

import java.util.Arrays;
import java.util.List;

public class ServiceResiliencySettings {

	private boolean useRetry = true;

	/**
	 * 
	 * @return the useRetry
	 */
	public boolean getUseRetry() {
		return useRetry;
	}

	/**
	 * 
	 * @param useRetry
	 */
	public void setUseRetry(boolean useRetry) {
		this.useRetry = useRetry;
	}

	private RetrySettings retrySettings = new RetrySettings();
	
	/**
	 * 
	 * @return retrySettings
	 */
	public RetrySettings getRetrySettings() {
		return retrySettings;
	}
	
	/**
	 * 
	 * @param retrySettings the retrySettings to set
	 */
	public void setRetrySettings(RetrySettings retrySettings) {
		this.retrySettings = retrySettings;
	}

	private boolean useCircuitBreaker = true;
	
	/**
	 * 
	 * @return the useCircuitBreaker
	 */
	public boolean getUseCircuitBreaker() {
		return useCircuitBreaker;
	}
	
	/**
	 * 
	 * @param useCircuitBreaker
	 */
	public void setUseCircuitBreaker(boolean useCircuitBreaker) {
		this.useCircuitBreaker = useCircuitBreaker;
	}

	private CircuitBreakerSettings circuitBreakerSettings = new CircuitBreakerSettings();
	/**
	 * @return the circuitBreakerSettings
	 */
	public CircuitBreakerSettings getCircuitBreakerSettings() {
		return circuitBreakerSettings;
	}

	/**
	 * @param circuitBreakerSettings the circuitBreakerSettings to set
	 */
	public void setCircuitBreakerSettings(CircuitBreakerSettings circuitBreakerSettings) {
		this.circuitBreakerSettings = circuitBreakerSettings;
	}

	private List<Integer> httpStatusCodes = Arrays.asList(502, 504, 429, 503);
	/**
	 * 
	 * @return httpStatusCodes
	 */
	public List<Integer> getHttpStatusCodes() {
		return httpStatusCodes;
	}
	/**
	 * 
	 * @param httpStatusCodes the httpStatusCodes to set
	 */
	public void setHttpStatusCodes(List<Integer> httpStatusCodes) {
		this.httpStatusCodes = httpStatusCodes;
	}
	
	private IServiceLogger logger = new DefaultLogger();
	
	/**
	 * 
	 * @param logger
	 */
	public void setLogger(IServiceLogger logger) {
		this.logger = logger;
	}
	
	/**
	 * 
	 * @return logger
	 */
	public IServiceLogger getLogger() {
		return this.logger;
	}

	private String serviceName = "DefaultService";
	
	/**
	 * 
	 * @param serviceName the service name of the service
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	/**
	 * 
	 * @return serviceName
	 */
	public String getServiceName () {
		return this.serviceName;
	}
}
