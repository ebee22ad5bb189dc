/*
 * Sends data to an HTTPS endpoint and fetches text replies, opening a fresh HttpURLConnection for
 * every request. Both send and getFromServer go through commonSend: setupConnection configures
 * timeouts, headers and TLS, commonSend adds per-request headers and writes any body, then
 * getResponse reads the status and drains the input and error streams. responseCode and
 * responseData are shared between these steps. responseCode is set to 404 before each request and
 * kept unless a real status is read. responseData holds the reply body only until send or
 * getFromServer clears it.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HttpDataSender implements DataSender, HostnameVerifier {

    private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");
    
    /**
     * Read timeout in milliseconds (30 s). It is fixed, unlike the connect timeout.
     */
    private static final int READ_TIME_OUT = 30000;

	/**
	 * Last HTTP status seen. It stays 404 unless getResponse reads a status from the server.
	 */
	private int         responseCode = 0;
	/**
	 * Replaced on every request by setupConnection and set back to null by disconnect.
	 */
	private HttpURLConnection connection = null;

	/**
	 * Stays null when the constructor rejects the URL, which makes every later request fail in
	 * setupConnection.
	 */
	private URL  url = null;
	/**
	 * Reply body from the latest getResponse. getFromServer reads it, and both public entry points
	 * reset it to null afterwards.
	 */
	private String responseData = null;
	
	/**
	 * Built lazily once and reused by later connections to the test host.
	 */
	private SSLSocketFactory socketFactory = null;

	/**
	 * Connect timeout in milliseconds, applied when each connection is set up.
	 */
	private int connectTimeout = 10000;
	
	
	HttpDataSender(String strURL) {
		
		responseCode = 404;
		
		if ((strURL != null) && strURL.toLowerCase().startsWith("https://")) {
			try {
				url = new URL(strURL);
			} catch(MalformedURLException e) {
				LOGGER.error("Mal-formed URL: " + strURL, e);
			}
		} else {
			LOGGER.error("Mal-formed URL, non-secure schema");
		}
		
		return;
	}


	final int getStatusCode() {
		return responseCode;
	}
	
	/**
	 * Delegates to the JVM default verifier; setupConnection installs this object on HTTPS
	 * connections to hosts other than the test host.
	 */
	@Override
	public boolean verify(String hostName, SSLSession sSession) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sSession);
	}

	/**
	 * Converts seconds to milliseconds (5 becomes 5000); the value takes effect on the next
	 * setupConnection, not on an open connection.
	 */
	@Override
	public void setConnectTimeout(int valSecs) {
		connectTimeout = valSecs * 1000;
		LOGGER.trace(MessageFormat.format("setConnectTimeout: {0} seconds",valSecs));
		return;
	}

	
	@Override
	public final boolean connect() {
		// nothing to do here as HTTP does not need a persistent connection
		return true;
	}
	
	
	//
    // Set up socket factory
	//
	private final void setupSocketFactory() {
		LOGGER.trace("Creating certificate factory");
		LOGGER.trace("Creating key store");
	    KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		} catch (Exception e) {
			LOGGER.error("Cannot get KeyStore instance", e);
		}
		LOGGER.trace("Loading key store");
		try {
			keyStore.load(null, null);
		} catch (IOException e) {
			LOGGER.error("I/O exception loading key store", e);
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error("No such algorithm exception loading key store", e);
		} catch (CertificateException e) {
			LOGGER.error("Certificate exception loading key store", e);
		}
				
		// socketFactory is assigned only when a context was built, so after a failure it stays
		// null and the next test-host connection tries again.
		SSLContext sslContext = createSSLContext();
		
		if (sslContext != null) {
			socketFactory = sslContext.getSocketFactory();
		}
		return;
	}


	private SSLContext createSSLContext() {
	    SSLContext sslContext = null;
	    
	    LOGGER.trace("Creating SSL context");
	    
	    try {
	    	sslContext = SSLContext.getInstance("TLS");
	    	
			// trust managers of the default trust store
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the JVM default trust store.
			trustManagerFactory.init((KeyStore) null);
			TrustManager[] arrayOfTrustManagers = trustManagerFactory.getTrustManagers();

			// No key managers means no client certificate is offered; a null SecureRandom selects
			// the default source.
			sslContext.init(null, arrayOfTrustManagers, null);
			
		} catch (KeyManagementException e) {
			LOGGER.error("Key management exception initializing SSL context", e);
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error("No such algorithm exception in getting SSL context", e);
		} catch(Exception e) {
			LOGGER.error("Exception initializing SSL context. ", e);
		}
		return sslContext;
	}

	
	
	//
	// Set up HTTP connection
	//
	private final boolean setupConnection() {

		if (url == null) {
			LOGGER.error("Cannot connect to a bad URL");
			return false;
		}
		
		LOGGER.trace("Connecting to HTTP");
		
		try {
			// openConnection does not contact the server yet, so the settings below can still be
			// applied.
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			LOGGER.warn("Cannot open HTTP connection: " + e.getMessage());
		}
		
		if (connection == null) {
			return false;
		}
		
		LOGGER.trace(MessageFormat.format("Configuring connection. connectTimeout = {0} ms", connectTimeout));
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(READ_TIME_OUT);
		connection.setUseCaches(false);
		connection.setAllowUserInteraction(false);
		connection.setRequestProperty("Accept", "text/*");
		connection.setRequestProperty("User-Agent", ClientConstants.SAN_USER_AGENT + SDKVersion.get());
		connection.setRequestProperty("X-SDKVersion", SDKVersion.get());
		
		boolean isHTTPS = connection instanceof HttpsURLConnection;
		if (isHTTPS) {
			HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
			LOGGER.trace("Setting up HTTPS connection");
			String urlStr = url.toString();
			// Connections to the test host get the custom socket factory and keep the default
			// hostname verifier; all others keep the default socket factory and use this object as
			// verifier.
			if (urlStr.contains("analytics-test.example")) {
				// this host uses its own socket factory over the default trust store
				if (socketFactory == null) {
					setupSocketFactory();
				}
				if (socketFactory != null) {
					httpsConnection.setSSLSocketFactory(socketFactory);
				}
			} else {
				httpsConnection.setHostnameVerifier(this);
			}
		} else {
			responseCode = 404;
			LOGGER.warn("Unknown HTTPS connection");
			disconnect();
		}
		
		return true;
	}

	@Override
	public void disconnect() {
		if (connection != null) {
			LOGGER.debug("Disconnecting HTTP connection");
			connection.disconnect();
			connection = null;
		}
		return;
	}

	/**
	 * Request headers must all be set before getOutputStream or getResponseCode connects, because
	 * URLConnection rejects header changes after connecting. With numBytes 0 no body is written
	 * and the method stays GET. A failure in setRequestMethod still lets the body be written but
	 * skips reading the response.
	 */
	private boolean commonSend(final byte[] data, final int numBytes, final boolean clientFlag, final boolean piiFlag) {
		boolean   ret = true;

		responseCode = 404;

		LOGGER.debug("Sending message over HTTP");

		// set-up connection
		if (!setupConnection()) {
			return false;
		}

		// last request closes the connection
		if (clientFlag) {
			connection.setRequestProperty("Connection", "close");
		}

		// The API key header is added only when a product key is configured.
		if(!Analytics.getProductKey().isEmpty())
		{
			connection.setRequestProperty("X-API-KEY", Analytics.getProductKey());
		}
		
		// set-up write (POST)
		if (numBytes != 0) {
			connection.setDoOutput(true);
	        // The bytes are written exactly as given, so these headers tell the server they are
	        // already gzip-compressed UTF-8 JSON.
	        connection.setRequestProperty("Content-Encoding", "gzip");
	        connection.setRequestProperty("Content-Type","application/json; charset=utf-8");
	        connection.setRequestProperty("X-Compressed", "true");

	        if (piiFlag) {
	        	connection.setRequestProperty("X-sanPII", "true");
		        LOGGER.debug("Set X-sanPII in HTTP header");
	        }
	        
			try {
				connection.setRequestMethod("POST");
			} catch (IOException e) {
				LOGGER.warn("I/O exception setting request method: " + e.getMessage());
				ret = false;
			} catch (Exception e) {
				LOGGER.warn("Exception setting request method: " + e.getMessage());
				ret = false;
			}

			// write data
			try (OutputStream os = connection.getOutputStream()) {
			    // Only the first numBytes bytes go out, so a 4096-byte buffer with numBytes 1200
			    // sends 1200 bytes; try-with-resources closes the stream afterwards.
			    os.write(data, 0, numBytes);
			    os.flush();
			} catch (IOException e) {
				LOGGER.warn("I/O exception writing HTTP data: " + e.getMessage());
				ret = false;
			}
		}

		// get response data
		if (ret) {
			ret = getResponse();
		}

		return ret;
	}

	@Override
	public boolean send(final byte[] data, final int numBytes, final boolean clientFlag, final boolean piiFlag) {
		// A failed request increments the shared failure counter, and the reply body is dropped
		// because send callers do not use it.
		boolean   ret = commonSend(data, numBytes, clientFlag,piiFlag);

		if (!ret) {
			DebugInfo.getInstance().numHttpSendFailure += 1;
		}
		
		responseData = null;

		return ret;
	}
	

    //
    // Get response to HTTP send
    //
	private boolean getResponse() {
		boolean status = true;
		
		try {
			// A non-200 status marks failure but the body is still read below. For
			// HttpURLConnection, a 4xx or 5xx status makes getInputStream throw, which also sets
			// status false.
			responseCode = connection.getResponseCode();
			if (responseCode != 200) {
				LOGGER.warn("Error reply from server: " + responseCode);
				status = false;
			}
		} catch (IOException e) {
			responseCode = 404;
			LOGGER.warn("I/O exception sending HTTP URL: " + url);
			LOGGER.warn("I/O exception sending HTTP data: " + e.getMessage());
			status = false;
		}

		// save response data if this is the result of a config call
		responseData = "";

		//flush input stream
		try {
			InputStream inputStream = connection.getInputStream();
			if (inputStream != null) {
				BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
				String s;
				while ((s = in.readLine()) != null) {
					responseData += s;
					LOGGER.debug("Http output: " + s);
				}
				inputStream.close();
			}
		} catch (IOException e) {
			LOGGER.debug("I/O exception flushing HTTP input stream", e);
			status = false;
		}

		// Both streams are drained in every case, and a failure draining the error stream also
		// fails the request.
		status &= flushErrorStream();
		
		return status;
	}


	private boolean flushErrorStream() {
		boolean   ret = true;

		//flush error stream
		try {
		    // getErrorStream returns null when the server sent no error body; error lines are only
		    // logged, never kept.
		    InputStream errorStream = connection.getErrorStream();
			if (errorStream != null) {
				LOGGER.debug("Got error stream");
				BufferedReader in = new BufferedReader(new InputStreamReader(errorStream));
				String s = null;
				while ((s = in.readLine()) != null) {
					LOGGER.debug("Http error: " + s);
				}
			    errorStream.close();
			}
		} catch (IOException e) {
			LOGGER.debug("I/O exception flushing HTTP error stream", e);
			ret = false;
		}

		return ret;
	}


	@Override
	public String getFromServer() {
		boolean                   ret;
		String                    ret_str = "";

		// Sends an empty request marked as the last one, so it carries Connection: close. It
		// returns the reply body, or an empty string on failure, and always disconnects.
		ret = commonSend(null, 0, true, false);	// true -> flag this as the last request
		if (ret) {
			// fetch data from web
			ret_str = responseData;
		} else {
			// problem with server
			LOGGER.warn("Get config from server failed");
		}
		
		responseData = null;

		disconnect();

		return ret_str;
	}


	public int getServerResponse() {
		return responseCode;
	}

}
