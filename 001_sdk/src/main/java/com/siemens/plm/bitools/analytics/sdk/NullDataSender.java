package com.siemens.plm.bitools.analytics.sdk;

/**
 * Null DataSender
 * <p>
 * All methods are No-Ops
 */
public class NullDataSender implements DataSender {

	//
	// Send data over connection
	//
	@Override
	public boolean send(final byte[] data, final int numBytes, final boolean clientFlag, final boolean piiFlag) {
		return true;
	}


	//
	// Set timeout in seconds
	//
	@Override
	public void setConnectTimeout(int timeoutSeconds) {
		// no-op
		return;
	}


	//
	// Connect
	//
	@Override
	public boolean connect() {
		return true;
	}


	//
	// Disconnect
	//
	@Override
	public void disconnect() {
		// no-op
		return;
	}

	
	//
	// Post request and get response
	//
	@Override
	public String getFromServer() {
		return "";
	}

	
	//
	// Get server response
	//
	public int getServerResponse() {
		return 404;
	}
}
