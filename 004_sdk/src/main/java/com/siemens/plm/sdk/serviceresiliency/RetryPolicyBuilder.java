/*
 * Builds a resilience4j Retry from the retry part of ServiceResiliencySettings, with exponential
 * backoff and one log line per retry.
 */
package com.siemens.plm.sdk.serviceresiliency;

import io.github.resilience4j.retry.IntervalFunction;
import io.github.resilience4j.retry.Retry;
import io.github.resilience4j.retry.RetryConfig;
import io.github.resilience4j.retry.RetryRegistry;

import com.siemens.plm.sdk.exceptions.ResiliencyException;

public class RetryPolicyBuilder {

	public Retry build(ServiceResiliencySettings serviceResiliencySettings) {

		RetrySettings retrySettings = serviceResiliencySettings.getRetrySettings();
		
		// maxAttempts counts the first call, so the default of 5 allows up to 4 retries, waiting
		// 100, 200, 400 and 800 ms. Only an exception whose class is exactly ResiliencyException
		// is retried; subclasses and other errors propagate without a retry.
		RetryConfig retryConfig = 
			RetryConfig.custom()
			.intervalFunction(IntervalFunction.ofExponentialBackoff(retrySettings.getInitialDelay(), retrySettings.getMultiplier()))
			.retryOnException(e -> ResiliencyException.class == e.getClass())
			.maxAttempts(retrySettings.getMaxRetries())
			.build();

		RetryRegistry registry = RetryRegistry.of(retryConfig);
		Retry retry = registry.retry(serviceResiliencySettings.getServiceName() + "Retry");
		
			retry.getEventPublisher()
				.onRetry((event) -> {
					String retryMessage = String.format("Retry attempt : %s Retry Reason : %s", event.getNumberOfRetryAttempts(), event.getLastThrowable().toString());
				    serviceResiliencySettings.getLogger().logInfo(retryMessage);
				});
			
			return retry;
	}
}
