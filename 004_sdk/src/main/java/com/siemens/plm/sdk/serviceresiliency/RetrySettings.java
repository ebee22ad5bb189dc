package com.siemens.plm.sdk.serviceresiliency;

import java.time.Duration;

public class RetrySettings {

	private int maxRetries = 5;
	/**
	 * 
	 * @return maxRetries
	 */
	public int getMaxRetries() {
		return maxRetries;
	}
	
	/**
	 * 
	 * @param maxRetries the maxRetries to set
	 */
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}
	
	private Duration initialDelay = Duration.ofMillis(100);
	/**
	 * 
	 * @return initialDelay
	 */
	public Duration getInitialDelay() {
		return initialDelay;
	}
	/**
	 * 
	 * @param initialDelay the initialDelay to set
	 */
	public void setInitialDelay(Duration initialDelay) {
		this.initialDelay = initialDelay;
	}

	private double multiplier = 2;
	/**
	 * 
	 * @return multiplier
	 */
	public double getMultiplier() {
		return multiplier;
	}
	/**
	 * 
	 * @param multiplier the multiplier to set
	 */
	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}

}
