/*
 * JUnit tests that drive the static Analytics API against a CollectorStub. Each test starts a new
 * stub and cache folder, and each ends by terminating the client before stopping the stub. Most
 * tests configure the client through prepare or initialize, log data, terminate so everything is
 * sent, and then search what the collector received. Further tests check the chunk and line
 * streams used for cached records, stored settings, encryption of the user's email, opt-out, and
 * testConnections.
 */
package com.siemens.plm.bitools.analytics.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.siemens.plm.stubs.analytics.CollectorStub;

class AnalyticsTest {

	private CollectorStub collector;
	private File cacheDir;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reports back for the URLs below.
		collector = new CollectorStub(0, "../stubs/stand-in.p12");
		collector.start();
		cacheDir = Files.createTempDirectory("analytics-test").toFile();
		// Each test has a new collector on a new port, so the configurator URL is set again each
		// time.
		Analytics.setConfigurator("https://localhost:" + collector.getPort() + "/configserver/");
	}

	@AfterEach
	void stop() {
		// Terminate runs before the collector stops, so any final send still finds the server.
		Analytics.terminate();
		collector.stop();
	}

	private void initialize() throws AnalyticsException {
		prepare();
		Analytics.initialize("TestProduct", "2.0", "2.0.1", AnalyticsApplicationLanguage.ENGLISH);
	}

	/**
	 * prepare is kept apart from initialize so that a test can make calls, such as optOut, between
	 * the two.
	 */
	private void prepare() {
		Analytics.setProductKey("test-key");
		Analytics.setGatewayURL("https://localhost:" + collector.getPort() + "/sangateway/");
		Analytics.setCacheDirectory(cacheDir.getPath());
		// Classification "0" data is off unless enabled; without this call, unclassified test
		// events could be held back.
		Analytics.enableUnclassifiedData();
	}

	/**
	 * All posts are joined into one string so a single contains check covers every post.
	 */
	private String received() {
		return String.join("\n", collector.getRecords());
	}

	@Test
	void initializeRefusesEmptyNameAndMissingKey() {
		Analytics.setProductKey("");
		AnalyticsException e = assertThrows(AnalyticsException.class,
				() -> Analytics.initialize("TestProduct", "2.0", "2.0.1", AnalyticsApplicationLanguage.ENGLISH));
		// The message text is asserted exactly, so changing the wording of this error breaks the
		// test.
		assertEquals("The Product key is not set", e.getMessage());
		Analytics.terminate();
		Analytics.setProductKey("test-key");
		assertThrows(IllegalArgumentException.class,
				() -> Analytics.initialize("", "2.0", "2.0.1", AnalyticsApplicationLanguage.ENGLISH));
	}

	@Test
	void eventsCountersAndSessionsReachTheCollector() throws Exception {
		Analytics.addProductInfo("Licence", "Floating");
		initialize();
		Analytics.newEvent("Open").addProperty("File", "part.prt").log();
		Analytics.newCommand("Extrude").addProperty("Depth", 10.5).log();
		Analytics.newError("E42", "Example failure").log();
		Analytics.incrementCounter("Clicks", "Ok");
		Analytics.aggregateValue("Timing", "Load", 1.5);
		AnalyticsSession session = Analytics.createSession();
		session.addTag(AnalyticsTagCategory.COMPONENT, "Sketcher");
		session.start();
		session.newEvent("InSession").log();
		session.end();
		// Terminate comes before the checks so that every logged item has been posted.
		Analytics.terminate();

		String data = received();
		for (String expected : new String[] { "TestProduct", "Floating", "Open", "part.prt", "Extrude", "E42",
				"Clicks", "Timing", "InSession", "Sketcher" })
			assertTrue(data.contains(expected), expected);
		// allMatch also passes when there are no posts; the contains checks above make sure posts
		// arrived.
		assertTrue(collector.getProductKeys().stream().allMatch("test-key"::equals));
	}

	@Test
	void secondRunWithOptionalDataOffStillSends() throws Exception {
		// The first run writes stored settings. The second run checks that an event logged after
		// disableOptionalData still arrives.
		initialize();
		Analytics.terminate();
		initialize();
		Analytics.disableOptionalData();
		Analytics.newEvent("SecondRun").log();
		Analytics.terminate();
		assertTrue(received().contains("SecondRun"), received());
	}

	@Test
	void userEmailIsSentEncryptedWithTheConfigServersKey() throws Exception {
		Analytics.setCustomerIdentifier("Customer");
		Analytics.setUserIdentifier("user");
		Analytics.setUserPII("user@example.com", "USA");
		initialize();
		Analytics.newEvent("Open").log();
		Analytics.terminate();

		// The group captures the value of the "em" JSON field. The collector decrypts it with its
		// own key, and the plain address must appear nowhere in the posts.
		Matcher m = Pattern.compile("\"em\":\"([^\"]+)\"").matcher(received());
		assertTrue(m.find(), received());
		assertEquals("user@example.com", collector.decrypt(m.group(1)));
		assertFalse(received().contains("user@example.com"));
	}

	@Test
	void unsentDataIsCachedAndSentOnTheNextRun() throws Exception {
		// With the collector stopped, the sends fail and the event is expected to land in
		// cacheDir.
		collector.stop();
		initialize();
		Analytics.newEvent("WhileOffline").log();
		Analytics.terminate();
		File[] cached = cacheDir.listFiles();
		// listFiles returns null when the folder cannot be listed, so null is checked before the
		// length.
		assertTrue(cached != null && cached.length > 0);

		// The new collector has a new port, so the configurator is reset. The cached event must go
		// out during this second run.
		collector = new CollectorStub(0, "../stubs/stand-in.p12");
		collector.start();
		Analytics.setConfigurator("https://localhost:" + collector.getPort() + "/configserver/");
		initialize();
		Analytics.terminate();
		assertTrue(received().contains("WhileOffline"), received());
	}

	@Test
	void optOutSendsNoEvents() throws Exception {
		prepare();
		// optOut is called after prepare and before initialize; no event logged afterwards may
		// reach the collector.
		Analytics.optOut();
		Analytics.initialize("TestProduct", "2.0", "2.0.1", AnalyticsApplicationLanguage.ENGLISH);
		Analytics.newEvent("AfterOptOut").log();
		Analytics.terminate();
		assertFalse(received().contains("AfterOptOut"));
	}

	@Test
	void componentAggregatesAfterAFlushAreSentAtTerminate() throws Exception {
		initialize();
		AnalyticsInterface component = Analytics.getAnalyticsInterface();
		component.setComponent("Sketcher", "1.0");
		component.aggregateValue("EarlyLoad", "Time", 1.0);
		// One value is aggregated before this flush and one after it. Both must be sent, the
		// second one at terminate.
		Analytics.logAggregatedValues();
		component.aggregateValue("LateLoad", "Time", 2.0);
		Analytics.terminate();
		assertTrue(received().contains("EarlyLoad") && received().contains("LateLoad"), received());
	}

	@Test
	void serversLegalClassificationsAndTheDayStampsAreStoredForTheNextRun() throws Exception {
		// Each default classification is sent back with "Server " before its description, so
		// finding "Server Necessary" in the stored file proves that the server's list was saved,
		// not the defaults.
		ArrayNode legal = collector.getSettings().putArray("LegalClassifiers");
		for (LegalClassification lc : LegalClassification.getDefaultClassifications())
			legal.addObject().put("identifier", lc.getId()).put("description", "Server " + lc.getDescription())
					.put("active", lc.isActive()).put("enforced", lc.isEnforced()).put("display", lc.isDisplay())
					.put("initial", lc.isInitial());
		initialize();
		Analytics.terminate();
		assertTrue(Files.readString(PersistentStorage.getFilePath(false).toPath()).contains("Server Necessary"));
		initialize();
		// The last active time is counted in whole days since the epoch. For example,
		// 1,700,000,000,000 ms gives 1,700,000,000 s, and 1,700,000,000 / 86400 = 19675.
		assertEquals(System.currentTimeMillis() / 1000 / 86400, Analytics.getLastActiveTime());
	}

	@Test
	void cacheStreamsReadShortReadsWholeAndEndWithMinusOne() throws Exception {
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		// The 15-byte record becomes one chunk of 20 bytes: a start marker, three length bytes,
		// the payload and an end marker.
		new ChunkOutputStream(framed).write("a cached record".getBytes(StandardCharsets.UTF_8));
		ChunkInputStream chunks = new ChunkInputStream(new FilterInputStream(new ByteArrayInputStream(framed.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Each read returns at most 4 bytes, so ChunkInputStream must keep reading until
				// the whole record is in.
				return super.read(b, off, Math.min(len, 4));
			}
		});
		assertTrue(chunks.next());
		byte[] record = new byte[chunks.size()];
		assertEquals(record.length, chunks.read(record, 0, record.length));
		assertEquals("a cached record", new String(record, StandardCharsets.UTF_8));

		LineInputStream lines = new LineInputStream(new ByteArrayInputStream("{}".getBytes(StandardCharsets.UTF_8)));
		assertTrue(lines.next());
		// The 2-byte line "{}" is read whole, and the next read reports the end with -1.
		assertEquals(2, lines.read(new byte[8]));
		assertEquals(-1, lines.read(new byte[8]));
	}

	@Test
	void testConnectionsWritesTheServersReplyToAFile() throws Exception {
		File reply = new File(cacheDir, "reply.json");
		int code = Analytics.testConnections("https://localhost:" + collector.getPort() + "/sangateway/", reply.getPath());
		assertEquals(200, code);
		// The file holds exactly the collector's reply body, "[]\n".
		assertEquals("[]\n", Files.readString(reply.toPath()));
	}
}
