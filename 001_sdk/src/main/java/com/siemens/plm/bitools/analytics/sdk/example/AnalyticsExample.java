/*
 * Example program: starts the collector stand-in from stubs on loopback and runs the analytics
 * client's jobs against it through the public API. The client finds the stand-in through the
 * SAN_GATEWAY and SAN_CONFIGURATOR environment variables and trusts its key store through
 * javax.net.ssl.trustStore; README's command sets both.
 */
package com.siemens.plm.bitools.analytics.sdk.example;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import com.siemens.plm.bitools.analytics.sdk.Analytics;
import com.siemens.plm.bitools.analytics.sdk.AnalyticsApplicationLanguage;
import com.siemens.plm.bitools.analytics.sdk.AnalyticsEvent;
import com.siemens.plm.bitools.analytics.sdk.AnalyticsException;
import com.siemens.plm.bitools.analytics.sdk.AnalyticsInterface;
import com.siemens.plm.bitools.analytics.sdk.AnalyticsSession;
import com.siemens.plm.bitools.analytics.sdk.AnalyticsTagCategory;
import com.siemens.plm.stubs.analytics.CollectorStub;

public class AnalyticsExample {

	public static void main(String[] args) throws Exception {
		// The port comes from ANALYTICS_PORT, default 8444, and the key store path from
		// STUBS_KEYSTORE. Both can be overridden without changing the code.
		CollectorStub collector = new CollectorStub(Integer.parseInt(System.getenv().getOrDefault("ANALYTICS_PORT", "8444")),
				System.getenv().getOrDefault("STUBS_KEYSTORE", "../stubs/stand-in.p12"));
		collector.getSettings().put("flush_time", 1);
		collector.start();

		// Errors the API reports: no product key, then an empty product name
		try {
			// No product key has been set yet, so initialize throws AnalyticsException. The test
			// expects the message "The Product key is not set".
			Analytics.initialize("ExampleProduct", "1.0", "1.0.0", AnalyticsApplicationLanguage.ENGLISH);
		} catch (AnalyticsException e) {
			System.out.println("initialize without key: " + e.getMessage());
		}
		// As in the test, terminate runs between the two refused initialize calls, before the key
		// is set and the next attempt is made.
		Analytics.terminate();
		Analytics.setProductKey("example-key");
		try {
			// With a key set, an empty product name is refused with IllegalArgumentException
			// rather than AnalyticsException.
			Analytics.initialize("", "1.0", "1.0.0", AnalyticsApplicationLanguage.ENGLISH);
		} catch (IllegalArgumentException e) {
			System.out.println("initialize with empty name: " + e.getMessage());
		}
		Analytics.newEvent("BeforeInitialize").log();

		// Settings taken before initialize
		Analytics.setCacheDirectory(Files.createTempDirectory("analytics-cache").toString());
		Analytics.setCacheSize(5);
		Analytics.setSendInterval(1, TimeUnit.SECONDS);
		Analytics.setSendThreshold(1);
		Analytics.setCustomerIdentifier("ExampleCustomer");
		Analytics.setUserIdentifier("example-user");
		// The email does not travel in plain text. The test finds it only in the "em" field,
		// encrypted with the config server's key and decrypted by the collector.
		Analytics.setUserPII("user@example.com", "USA");
		Analytics.addProductInfo("Licence", "Floating");
		Analytics.addTag(AnalyticsTagCategory.EDITION, "Premium");
		// Data of classification "0" (Unclassified) is off unless enabled, so it must be turned on
		// before initialize.
		Analytics.enableUnclassifiedData();
		// GERMAN's locale string becomes the std-AppLanguage product environment entry.
		Analytics.initialize("ExampleProduct", "1.0", "1.0.0", AnalyticsApplicationLanguage.GERMAN);
		System.out.println("product: " + Analytics.getProductName() + " " + Analytics.getProductVersion()
				+ ", endpoint " + Analytics.getEndpointIdentifier());

		Analytics.addSessionEnvInfo("Screen", "1920x1080");
		Analytics.addSessionEnvInfo("Monitors", 2);
		// addProperty returns the event, so the properties chain and log ends the chain.
		Analytics.newEvent("Open").addProperty("File", "part.prt").addProperty("Size", 42).log();
		Analytics.newCommand("Extrude").addProperty("Depth", 10.5).log();
		// A new Throwable captures the current stack of main, which is attached as the error's
		// trace.
		Analytics.newError("E42", "Example failure").addStackTrace(new Throwable().getStackTrace()).log();
		Analytics.incrementCounter("Clicks", "Ok");
		Analytics.incrementCounter("Clicks", "Ok");
		// The two values 1.5 and 2.5 go to the same key. logAggregatedValues then flushes them;
		// aggregates added after a flush are still sent at terminate.
		Analytics.aggregateValue("Timing", "Load", 1.5);
		Analytics.aggregateValue("Timing", "Load", 2.5);
		Analytics.logAggregatedValues();

		AnalyticsSession task = Analytics.newSession();
		task.newCommand("TaskStep").log();
		task.end();
		// Unlike newSession, createSession leaves the session unstarted. Its user id and tags are
		// session data and must be set before start.
		AnalyticsSession session = Analytics.createSession();
		session.setUserIdentifier("session-user");
		session.addTag(AnalyticsTagCategory.COMPONENT, "Sketcher");
		session.start();
		session.newEvent("InSession").log();
		session.end();

		AnalyticsInterface component = Analytics.getAnalyticsInterface();
		component.setComponent("Plugin", "2.0");
		AnalyticsEvent pluginEvent = component.newEvent("PluginLoaded");
		pluginEvent.log();

		Analytics.suspend();
		Analytics.newEvent("WhileSuspended").log();
		Analytics.resume();

		// Push and pull through the client's data queue
		String pulled = Analytics.pullData();
		System.out.println("pulled: " + (pulled == null ? 0 : pulled.length()) + " characters");
		if (pulled != null && !pulled.isEmpty())
			Analytics.pushData(pulled);

		Analytics.disableOptionalData();
		Analytics.terminate();
		// getRecords holds one entry per post received, not per event.
		System.out.println("collector received " + collector.getRecords().size() + " posts with keys "
				+ collector.getProductKeys());

		// The collector's reply read by the HTTPS sender and written by the file sender
		File reply = new File("target/collector-reply.json");
		// testConnections returns the HTTP status code; the test expects 200 and the reply body
		// "[]\n". It needs the collector running, so stop comes last.
		int code = Analytics.testConnections("https://localhost:" + collector.getPort() + "/sangateway/", reply.getPath());
		System.out.println("testConnections: " + code + ", " + reply.length() + " bytes written to " + reply);
		collector.stop();
	}
}
