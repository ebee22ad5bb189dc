/*
 * Runs ApiClient against an in-process HTTP server whose handler verifies each request's
 * signature, counts calls and echoes the request body back as JSON. With failFirst, a test makes
 * the first N calls answer 503 to drive the retry path; a wrong secret makes verification fail, so
 * the server answers 403. config points a client config at the server's system-chosen port and
 * shortens the retry delay so that retry tests finish quickly. The last test checks service URL
 * building from name, alias, region and domain, without using the server.
 */
package com.siemens.plm.sdk.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.siemens.plm.sdk.exceptions.ServiceException;
import com.siemens.plm.sdk.internal.UrlConfiguration;
import com.siemens.plm.sdk.runtime.BasicCredentials;
import com.siemens.plm.sdk.runtime.ClientConfig;
import com.siemens.plm.sdk.serviceresiliency.ServiceResiliencySettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import siemens.plm.teamcenter.clientsecurity.signatureversions.HmacSignatureVersion;

class ApiClientTest {

	/**
	 * calls is atomic because the server's two worker threads may handle requests at the same
	 * time. failFirst is volatile because the test thread writes it and a worker thread reads it.
	 */
	private HttpServer server;
	private final AtomicInteger calls = new AtomicInteger();
	private volatile int failFirst;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system choose a free port, which config reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		// Two worker threads let the concurrent test's requests overlap on the server side as
		// well.
		server.setExecutor(Executors.newFixedThreadPool(2));
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		var h = exchange.getRequestHeaders();
		// verify yields the signing access key for a valid signature and null otherwise, as both
		// the 403 branch and the signer assertion rely on.
		String signer = HmacSignatureVersion.verify(h.getFirst("Authorization"), exchange.getRequestMethod(),
				exchange.getRequestURI().getRawPath(), h.getFirst("Content-Type"), h.getFirst("Content-MD5"),
				h.getFirst(HmacSignatureVersion.DATE_HEADER), h.getFirst(HmacSignatureVersion.CONTENT_HASH_HEADER), body,
				"AK", "secret");
		// The counter is checked first and counts every call. For example, with failFirst 2, calls
		// one and two get 503, and call three gets 200 or 403 depending on the signature.
		int status = calls.incrementAndGet() <= failFirst ? 503 : signer == null ? 403 : 200;
		// The raw request body is embedded as the echo value, or null when the body is empty, so
		// the client parses back the same document it sent.
		byte[] answer = ("{\"signer\":\"" + signer + "\",\"echo\":" + (body.length == 0 ? "null" : new String(body, StandardCharsets.UTF_8)) + "}").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	private ClientConfig config(String secret) {
		ClientConfig config = new ClientConfig();
		config.setCredentials(new BasicCredentials("AK", secret));
		config.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort());
		// This mutates the config's default settings object in place; the 10 ms initial delay
		// keeps the retry test short.
		config.getServiceResiliencySettings().getRetrySettings().setInitialDelay(java.time.Duration.ofMillis(10));
		return config;
	}

	@Test
	void signedRequestIsAcceptedAndUnsignedSecretIsRefused() throws Exception {
		ApiClient client = new ApiClient(config("secret"));
		JsonNode body = new ObjectMapper().readTree("{\"name\":\"a\"}");
		ApiResponse<JsonNode> ok = client.send("/datasets", "POST", Map.of("X-Test", "1"), body);
		client.checkStatusCode(ok, 200);
		assertEquals("AK", ok.getData().get("signer").asText());
		assertEquals("a", ok.getData().get("echo").get("name").asText());

		// The test expects 403 to come back as a plain response, so 403 is not among the retried
		// status codes; only checkStatusCode turns it into a ServiceException.
		ApiResponse<JsonNode> refused = new ApiClient(config("wrong")).send("/datasets", "GET", null, null);
		assertEquals(403, refused.getStatusCode());
		assertThrows(ServiceException.class, () -> client.checkStatusCode(refused, 200));
	}

	@Test
	void retriesUnavailableServiceThenGivesServiceException() {
		failFirst = 2;
		assertEquals(200, new ApiClient(config("secret")).send("/x", "GET", null, null).getStatusCode());
		// Two 503 answers and then success make three calls to the server in all.
		assertEquals(3, calls.get());

		calls.set(0);
		failFirst = 100;
		ServiceException e = assertThrows(ServiceException.class, () -> new ApiClient(config("secret")).send("/x", "GET", null, null));
		assertEquals(503, e.getStatusCode());
		// When every call fails, five calls reach the server before the exception, which fixes the
		// default number of attempts at five.
		assertEquals(5, calls.get());
	}

	@Test
	void requestsFromTwoThreadsEachGetTheirOwnAnswer() throws Exception {
		ClientConfig config = config("secret");
		// a short pause between building a request's action and running it, where another thread may come in
		config.setServiceResiliencySettings(new ServiceResiliencySettings() {
			@Override
			public boolean getUseCircuitBreaker() {
				LockSupport.parkNanos(10_000_000);
				return super.getUseCircuitBreaker();
			}
		});
		ApiClient client = new ApiClient(config);
		ObjectMapper mapper = new ObjectMapper();
		Callable<Integer> caller = () -> {
			int wrong = 0;
			for (int i = 0; i < 50; i++) {
				// Each call sends an id unique to its thread and loop index. An echo with a
				// different id is counted, which is what another thread's action leaking into this
				// call would produce.
				String id = Thread.currentThread().getName() + i;
				JsonNode echo = client.send("/datasets", "POST", null, mapper.createObjectNode().put("id", id)).getData().get("echo");
				wrong += id.equals(echo.get("id").asText()) ? 0 : 1;
			}
			return wrong;
		};
		ExecutorService pool = Executors.newFixedThreadPool(2);
		// invokeAll waits for both callers, so each future is already done when get is called.
		List<Future<Integer>> results = pool.invokeAll(List.of(caller, caller));
		pool.shutdown();
		for (Future<Integer> result : results)
			assertEquals(0, result.get());
	}

	@Test
	void serviceUrlIsBuiltFromAliasRegionAndDomain() {
		ClientConfig config = new ClientConfig();
		config.setServiceName("dss");
		// With only a name set, the name becomes the first host label, and region and domain take
		// their defaults.
		assertEquals("https://dss.us-east-1.cloud-services.example", UrlConfiguration.getServiceUrl(config));
		config.setServiceAlias("storage");
		config.setRegion("eu-west-1");
		config.setBaseDomain("localhost:8443");
		// The alias replaces the name as the first host label, and the base domain may include a
		// port.
		assertEquals("https://storage.eu-west-1.localhost:8443", UrlConfiguration.getServiceUrl(config));
	}
}
