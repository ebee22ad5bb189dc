/*
 * Stand-in for the analytics gateway and config server that 001_sdk sends to. It is not the real
 * collector: one HTTPS server on loopback, using the self-signed key store in stubs, keeps every
 * record posted to /sangateway/ in memory and answers GET /sangateway/ with the records it holds.
 * GET /configserver/ answers the settings held in memory together with the RSA public key ("sank")
 * that the client encrypts personal data with.
 * Settings: ANALYTICS_PORT (default 8444, 0 picks a free port) and STUBS_KEYSTORE (default
 * stubs/stand-in.p12, password changeit).
 */
package com.siemens.plm.stubs.analytics;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.siemens.plm.stubs.LoopbackHttpsStub;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

public class CollectorStub extends LoopbackHttpsStub {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final KeyPair rsaKeys;
	/** settings, permissions and legal classifiers that /configserver/ answers */
	private final ObjectNode settings = MAPPER.createObjectNode();
	/** bodies posted to /sangateway/, unzipped */
	private final List<String> records = new CopyOnWriteArrayList<>();
	/** X-API-KEY header of each post */
	private final List<String> productKeys = new CopyOnWriteArrayList<>();

	public CollectorStub(int port, String keyStore) throws IOException, GeneralSecurityException {
		super(port, keyStore);
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		rsaKeys = gen.generateKeyPair();

		server.createContext("/sangateway/", this::gateway);
		server.createContext("/configserver/", this::config);
	}

	public ObjectNode getSettings() {
		return settings;
	}

	public List<String> getRecords() {
		return records;
	}

	public List<String> getProductKeys() {
		return productKeys;
	}

	/** Decrypts a value the client encrypted with the "sank" key. */
	public String decrypt(String base64) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, rsaKeys.getPrivate());
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	private void gateway(HttpExchange ex) throws IOException {
		if ("POST".equals(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
				in = new GZIPInputStream(in);
			}
			records.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			productKeys.add(String.valueOf(ex.getRequestHeaders().getFirst("X-API-KEY")));
			reply(ex, "OK");
		} else {
			reply(ex, MAPPER.writeValueAsString(records));
		}
	}

	private void config(HttpExchange ex) throws IOException {
		ObjectNode answer = settings.deepCopy();
		answer.put("sank", Base64.getEncoder().encodeToString(rsaKeys.getPublic().getEncoded()));
		reply(ex, MAPPER.writeValueAsString(answer));
	}

	private static void reply(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	public static void main(String[] args) throws Exception {
		String port = System.getenv().getOrDefault("ANALYTICS_PORT", "8444");
		CollectorStub stub = new CollectorStub(Integer.parseInt(port),
				System.getenv().getOrDefault("STUBS_KEYSTORE", "stubs/stand-in.p12"));
		stub.start();
		System.out.println("Analytics collector stand-in on https://localhost:" + stub.getPort() + "/");
	}
}
