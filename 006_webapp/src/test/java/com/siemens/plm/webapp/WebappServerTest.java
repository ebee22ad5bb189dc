package com.siemens.plm.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.siemens.plm.stubs.oidc.OidcProviderStub;
import com.siemens.plm.webapp.exceptions.ParameterMissingException;
import com.siemens.plm.webapp.strategies.EnvironmentConfigStrategy;
import com.siemens.plm.webapp.strategies.IConfigStrategy;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebappServerTest {

	private OidcProviderStub provider;
	private Server server;
	private String base;
	private HttpClient browser;

	/** The application's startup config with the settings given in code instead of the environment. */
	static class TestStartupConfig extends WebappServer.StartupConfig {
		final EnvironmentConfigStrategy strategy = new EnvironmentConfigStrategy();

		@Override
		public IConfigStrategy getConfigStrategy() {
			return strategy;
		}
	}

	private TestStartupConfig config(String appBase) {
		TestStartupConfig config = new TestStartupConfig();
		String issuer = provider.getIssuer();
		Map.of("AUTH_HANDLER_ENDPOINT", issuer, "CALLBACK_URL", appBase + "/callback", "CLIENT_ID", "webapp",
				"CLIENT_SECRET", "secret", "TOKEN_REVOCATION_REQUEST", issuer + "revoke", "LOGOUT_HANDLER_ENDPOINT",
				issuer + "logout", "POST_LOGOUT_URL", appBase + "/public").forEach(config.strategy::setConfig);
		return config;
	}

	@BeforeEach
	void start() throws Exception {
		provider = new OidcProviderStub(0, "webapp", "secret",
				Map.of("given_name", "Ada", "family_name", "Lovelace", "email", "ada@example.com",
						"sws.samauth.ten.user", "ada", "sws.samauth.ten", "t1", "sws.samauth.ten.name", "Acme"));
		provider.start();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		base = "http://127.0.0.1:" + port;
		server = WebappServer.start(config(base), port);
		browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	@AfterEach
	void stop() throws Exception {
		server.stop();
		provider.stop();
	}

	private HttpResponse<String> get(String url) throws Exception {
		return browser.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
	}

	private String location(HttpResponse<String> response) {
		assertEquals(302, response.statusCode(), response.body());
		return response.headers().firstValue("Location").orElseThrow();
	}

	@Test
	void unauthenticatedRequestIsRedirectedToSignInWithLogHeaders() throws Exception {
		HttpResponse<String> response = get(base + "/page");
		assertTrue(location(response).startsWith(provider.getIssuer() + "authorize?"));
		assertTrue(response.headers().firstValue("X-Siemens-Correlation-Id").isPresent());
		assertEquals("0", response.headers().firstValue("X-Siemens-Call-Depth").orElseThrow());
	}

	@Test
	void signInShowsPageForUserAndLogoutClearsSession() throws Exception {
		String callback = location(get(location(get(base + "/page?tab=1"))));
		assertEquals(base + "/page?tab=1", location(get(callback)));
		HttpResponse<String> page = get(base + "/page?tab=1");
		assertEquals("Signed in as Ada Lovelace <ada@example.com> of Acme", page.body().trim());

		String endSession = location(get(base + "/logout"));
		assertTrue(endSession.startsWith(provider.getIssuer() + "logout?"));
		assertEquals(base + "/public", location(get(endSession)));
		assertTrue(location(get(base + "/page")).startsWith(provider.getIssuer()));
	}

	@Test
	void callbackWithForgedStateIsRefused() throws Exception {
		get(base + "/page");
		assertEquals(500, get(base + "/callback?code=abc&state=forged").statusCode());
		assertEquals(302, get(base + "/page").statusCode());
	}

	@Test
	void publicRoutesAndStaticPathsPassWithoutSignIn() throws Exception {
		assertEquals("Public page /public", get(base + "/public").body().trim());
		HttpResponse<String> css = get(base + "/static/style.css");
		assertEquals(200, css.statusCode());
		assertFalse(css.body().isEmpty());
	}

	@Test
	void missingClientSecretStopsInitialize() {
		TestStartupConfig config = config(base);
		config.strategy.setConfig("CLIENT_SECRET", " ");
		assertThrows(ParameterMissingException.class, () -> new WebappEndpoint(config).initialize());
	}
}
