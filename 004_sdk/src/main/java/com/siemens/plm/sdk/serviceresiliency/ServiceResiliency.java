/*
 * Wraps an HTTP call in the retry and circuit breaker policies chosen by
 * ServiceResiliencySettings. Callers set the settings, call setupPolicies, then
 * initializeResilientAction, then execute. The policies are built from whichever settings are in
 * place when setupPolicies runs.
 */
package com.siemens.plm.sdk.serviceresiliency;

import io.github.resilience4j.circuitbreaker.CircuitBreaker;
import io.github.resilience4j.retry.Retry;
import io.vavr.CheckedFunction0;
import io.vavr.control.Try;

import org.apache.http.HttpResponse;

public class ServiceResiliency implements IServiceResiliency {

	private ServiceResiliencySettings settings = new ServiceResiliencySettings();

	private RetryPolicyBuilder retryPolicyBuilder;

	private CircuitBreakerPolicyBuilder circuitBreakerPolicyBuilder;

	private Retry retryPolicy;

	private CircuitBreaker circuitBreakerPolicy;

	private CheckedFunction0<HttpResponse> decoratedSupplier;

	@Override
	public ServiceResiliencySettings getSettings() {

		return settings;
	}

	@Override
	public void setSettings(ServiceResiliencySettings serviceResiliencySettings) {

		settings = serviceResiliencySettings;
	}

	@Override
	public void setupPolicies() {

		if(settings.getUseRetry()) {
			retryPolicyBuilder = new RetryPolicyBuilder();
			retryPolicy = retryPolicyBuilder.build(settings);
		}
		
		if(settings.getUseCircuitBreaker()) {
			circuitBreakerPolicyBuilder = new CircuitBreakerPolicyBuilder();
			circuitBreakerPolicy = circuitBreakerPolicyBuilder.build(settings);
		}
	}

	@Override
	public HttpResponse execute() {

			// Runs the decorated chain. Try.get returns the response or rethrows the failure, such
			// as an open-breaker rejection or the last retried exception.
			return Try.of(decoratedSupplier).get();
	}

	@Override
	public void initializeResilientAction(CheckedFunction0<HttpResponse> action) {

		// Retry wraps the action first and the circuit breaker wraps that, so the breaker records
		// one outcome per execute, after all retries. setupPolicies must have run under the same
		// flags so that the policy fields used here are set.
		decoratedSupplier = action;

		if(settings.getUseRetry()) 
			decoratedSupplier = Retry.decorateCheckedSupplier(retryPolicy, decoratedSupplier);

		if(settings.getUseCircuitBreaker()) 
			decoratedSupplier = CircuitBreaker.decorateCheckedSupplier(circuitBreakerPolicy, decoratedSupplier);
	}
}
