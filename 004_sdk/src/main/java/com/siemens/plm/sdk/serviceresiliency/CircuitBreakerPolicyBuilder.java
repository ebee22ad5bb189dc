/*
 * Turns the circuit breaker part of ServiceResiliencySettings into a resilience4j CircuitBreaker
 * named after the service, and logs each state change through the logger in the settings.
 */
package com.siemens.plm.sdk.serviceresiliency;

import com.siemens.plm.sdk.exceptions.ResiliencyException;

import io.github.resilience4j.circuitbreaker.CircuitBreaker;
import io.github.resilience4j.circuitbreaker.CircuitBreakerConfig;
import io.github.resilience4j.circuitbreaker.CircuitBreakerRegistry;

public class CircuitBreakerPolicyBuilder {

	public CircuitBreaker build(ServiceResiliencySettings serviceResiliencySettings) {

		CircuitBreakerSettings circuitBreakerSettings = serviceResiliencySettings.getCircuitBreakerSettings();
		// Only ResiliencyException and its subclasses count as failures. With the defaults, once
		// at least 3 calls are recorded, a failure rate of 50% or more opens the breaker. After 10
		// s it moves to half-open by itself, and 1 trial call decides whether it closes or opens
		// again.
		CircuitBreakerConfig circuitBreakerConfig = CircuitBreakerConfig.custom()
				.failureRateThreshold(circuitBreakerSettings.getFailureRateThreshold())
				.enableAutomaticTransitionFromOpenToHalfOpen()
				.minimumNumberOfCalls(circuitBreakerSettings.getMinimumNumberOfCalls())
				.permittedNumberOfCallsInHalfOpenState(circuitBreakerSettings.getPermittedNumberOfCallsInHalfOpenState())
				.waitDurationInOpenState(circuitBreakerSettings.getWaitDurationInOpenState())
				.recordExceptions(ResiliencyException.class)
				.build();

		// A new registry is created on each build, so breakers from separate builds never share
		// state, even when they have the same name.
		CircuitBreakerRegistry circuitBreakerRegistry = CircuitBreakerRegistry.of(circuitBreakerConfig);
		CircuitBreaker circuitBreaker = circuitBreakerRegistry.circuitBreaker(serviceResiliencySettings.getServiceName() + "CircuitBreaker", circuitBreakerConfig);

		circuitBreaker.getEventPublisher()
			.onStateTransition(event -> 
			                    serviceResiliencySettings.getLogger().logInfo("Circuit State Changed from " + event.getStateTransition().getFromState() + " => " + event.getStateTransition().getToState()));

		return circuitBreaker;
	}
}
