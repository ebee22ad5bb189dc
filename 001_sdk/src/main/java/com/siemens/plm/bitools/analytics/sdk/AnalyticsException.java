/*
 * Checked exception thrown by the library when it cannot be initialized or an internal
 * operation (data queue thread, MAC address lookup, system command) fails.
 */
package com.siemens.plm.bitools.analytics.sdk;

/**
 * The AnalyticsException - reports an internal failure of the analytics library.
 */
public class AnalyticsException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message description of the failure
	 */
	public AnalyticsException(String message) {
		super(message);
	}

	/**
	 * @param message description of the failure
	 * @param cause the underlying exception
	 */
	public AnalyticsException(String message, Throwable cause) {
		super(message, cause);
	}
}
