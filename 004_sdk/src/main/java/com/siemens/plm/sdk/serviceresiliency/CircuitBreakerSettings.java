package com.siemens.plm.sdk.serviceresiliency;

import java.time.Duration;

public class CircuitBreakerSettings {

	private int minimumNumberOfCalls = 3;
	/**
	 * 
	 * @return the minimumNumberOfCalls
	 */
	public int getMinimumNumberOfCalls() {
		return minimumNumberOfCalls;
	}

	/**
	 * 
	 * @param minimumNumberOfCalls the minimumNumberOfCalls to set
	 */
	public void setMinimumNumberOfCalls(int minimumNumberOfCalls) {
		this.minimumNumberOfCalls = minimumNumberOfCalls;
	}

	private Duration waitDurationInOpenState = Duration.ofMillis(10000);
	/**
	 * 
	 * @return the waitDurationInOpenState
	 */
	public Duration getWaitDurationInOpenState() {
		return waitDurationInOpenState;
	}
	/**
	 * 
	 * @param waitDurationInOpenState the waitDurationInOpenState to set
	 */
	public void setWaitDurationInOpenState(Duration waitDurationInOpenState) {
		this.waitDurationInOpenState = waitDurationInOpenState;
	}

	private float failureRateThreshold = 50;
	/**
	 * 
	 * @return the failureRateThreshold
	 */
	public float getFailureRateThreshold() {
		return failureRateThreshold;
	}
	/**
	 * 
	 * @param failureRateThreshold the failureRateThreshold to set
	 */
	public void setFailureRateThreshold(float failureRateThreshold) {
		this.failureRateThreshold = failureRateThreshold;
	}

	private int permittedNumberOfCallsInHalfOpenState = 1;
	/**
	 * 
	 * @return the permittedNumberOfCallsInHalfOpenState
	 */
	public int getPermittedNumberOfCallsInHalfOpenState() {
		return permittedNumberOfCallsInHalfOpenState;
	}
	
	/**
	 * @param permittedNumberOfCallsInHalfOpenState the permittedNumberOfCallsInHalfOpenState to set
	 */
	public void setPermittedNumberOfCallsInHalfOpenState(int permittedNumberOfCallsInHalfOpenState) {
		this.permittedNumberOfCallsInHalfOpenState = permittedNumberOfCallsInHalfOpenState;
	}

}
