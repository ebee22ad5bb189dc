/*
 * Starts the web application against a local OIDC provider stub and drives it with an HttpClient
 * that keeps cookies and does not follow redirects. Each test therefore walks sign-in, callback,
 * logout and renewal one 302 at a time. Settings are given in code on an
 * EnvironmentConfigStrategy, whose putIfAbsent fetch keeps them over the environment. Tests check
 * redirect targets, page text, the session cookie, correlation headers and log lines, with a fresh
 * provider and server for each test.
 */
package com.siemens.plm.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.eclipse.jetty.ee8.nested.ContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletContextHandler;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebappServerTest {

	/**
	 * Claims the provider stub returns for the user; the page shows the name claims, the email and
	 * the tenant name claim.
	 */
	private static final Map<String, Object> USER = Map.of("given_name", "Ada", "family_name", "Lovelace", "email",
			"ada@example.com", "sws.samauth.ten.user", "ada", "sws.samauth.ten", "t1", "sws.samauth.ten.name", "Acme");

	private OidcProviderStub provider;
	private Server server;
	private String base;
	private HttpClient browser;

	/** The application's startup config with the settings given in code instead of the environment. */
	static class TestStartupConfig extends WebappServer.StartupConfig {
		/**
		 * One strategy per config object, so each test's settings stay separate.
		 */
		final EnvironmentConfigStrategy strategy = new EnvironmentConfigStrategy();

		@Override
		public IConfigStrategy getConfigStrategy() {
			return strategy;
		}
	}

	private TestStartupConfig config(String appBase) {
		TestStartupConfig config = new TestStartupConfig();
		String issuer = provider.getIssuer();
		// The issuer ends with a slash: AUTH_HANDLER_ENDPOINT drops that last character, while the
		// other provider URLs append to it. POST_LOGOUT_URL and APP_LOGOUT_URL differ so that the
		// tests can tell a provider logout from an app logout.
		Map.of("AUTH_HANDLER_ENDPOINT", issuer.substring(0, issuer.length() - 1), "CALLBACK_URL", appBase + "/callback",
				"CLIENT_ID", "webapp", "CLIENT_SECRET", "secret", "TOKEN_REVOCATION_REQUEST", issuer + "revoke",
				"LOGOUT_HANDLER_ENDPOINT", issuer + "logout", "POST_LOGOUT_URL", appBase + "/public", "APP_LOGOUT_URL",
				appBase + "/public?signed-out").forEach(config.strategy::setConfig);
		return config;
	}

	@BeforeEach
	void start() throws Exception {
		provider = new OidcProviderStub(0, "webapp", "secret", USER);
		provider.start();
		int port;
		// Asks the OS for a free port and closes the socket at once, because CALLBACK_URL must
		// contain the port before the server starts on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		base = "http://127.0.0.1:" + port;
		server = WebappServer.start(config(base), port);
		// The CookieManager carries JSESSIONID between calls as a browser would; HttpClient does
		// not follow redirects by default.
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

	/**
	 * Reads the current JSESSIONID value and throws if the server has not set one yet.
	 */
	private String sessionId() {
		return ((CookieManager) browser.cookieHandler().orElseThrow()).getCookieStore().getCookies().stream()
				.filter(cookie -> cookie.getName().equals("JSESSIONID")).findFirst().orElseThrow().getValue();
	}

	private String location(HttpResponse<String> response) {
		// Asserts a redirect, showing the body on failure, and returns its target.
		assertEquals(302, response.statusCode(), response.body());
		return response.headers().firstValue("Location").orElseThrow();
	}

	@Test
	void unauthenticatedRequestIsRedirectedToSignInWithLogHeaders() throws Exception {
		HttpResponse<String> response = get(base + "/page");
		assertTrue(location(response).startsWith(provider.getIssuer() + "authorize?"));
		// Correlation headers are set even on a redirect, with call depth "0" for a request that
		// arrived without one.
		assertTrue(response.headers().firstValue("X-Siemens-Correlation-Id").isPresent());
		assertEquals("0", response.headers().firstValue("X-Siemens-Call-Depth").orElseThrow());
	}

	@Test
	void signInShowsPageForUserAndLogoutClearsSession() throws Exception {
		// /page redirects to the provider's authorize URL, which in turn redirects to the app's
		// callback with code and state.
		String callback = location(get(location(get(base + "/page?tab=1"))));
		String sessionBeforeSignIn = sessionId();
		// The callback sends the user back to the original URL with its query, and the session id
		// must change on sign-in.
		assertEquals(base + "/page?tab=1", location(get(callback)));
		assertNotEquals(sessionBeforeSignIn, sessionId());
		HttpResponse<String> page = get(base + "/page?tab=1");
		assertEquals("Signed in as Ada Lovelace <ada@example.com> of Acme", page.body().trim());

		// /logout redirects to the provider's logout, which ends at POST_LOGOUT_URL; after that,
		// /page asks for sign-in again.
		String endSession = location(get(base + "/logout"));
		assertTrue(endSession.startsWith(provider.getIssuer() + "logout?"));
		assertEquals(base + "/public", location(get(endSession)));
		assertTrue(location(get(base + "/page")).startsWith(provider.getIssuer()));
	}

	private void signIn() throws Exception {
		// Three hops: /page to authorize, authorize to callback, callback back to /page.
		assertEquals(base + "/page", location(get(location(get(location(get(base + "/page")))))));
	}

	@Test
	void dueAccessKeyIsRenewedAndThePageLogsItsCorrelationId() throws Exception {
		// Access keys valid for 60 seconds, which the test expects to be due for renewal on the
		// next request.
		provider.setAccessKeySeconds(60);
		List<String> accessKeys = new CopyOnWriteArrayList<>();
		// Unwraps Jetty's core handler to reach the servlet context and its session handler.
		ServletContextHandler context = (ServletContextHandler) ((ContextHandler.CoreContextHandler) server.getHandler()).getContextHandler();
		context.getSessionHandler().addEventListener(new HttpSessionAttributeListener() {
			@Override
			public void attributeAdded(HttpSessionBindingEvent event) {
				// First writes count too, so the key stored at sign-in is recorded.
				attributeReplaced(event);
			}

			@Override
			public void attributeReplaced(HttpSessionBindingEvent event) {
				// Pulls the accessKey value out of the stored JSON string with a regex, so
				// {"accessKey":"k1",...} gives k1.
				Object userInfo = event.getSession().getAttribute("userInfo");
				if ("userInfo".equals(event.getName()) && userInfo != null)
					accessKeys.add(userInfo.toString().replaceAll(".*\"accessKey\":\"([^\"]*)\".*", "$1"));
			}
		});
		List<String> logged = new CopyOnWriteArrayList<>();
		// Collects every formatted log message that reaches the root logger while the test runs.
		Appender appender = new AbstractAppender("page-log", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				logged.add(event.getMessage().getFormattedMessage());
			}
		};
		appender.start();
		((Logger) LogManager.getRootLogger()).addAppender(appender);
		// The appender is removed in finally so that it stops collecting once this test ends.
		try {
			signIn();
			HttpResponse<String> page = get(base + "/page");
			assertEquals("Signed in as Ada Lovelace <ada@example.com> of Acme", page.body().trim());
			// At least the sign-in write and one renewal are recorded, and the last key differs
			// from the first.
			assertTrue(accessKeys.size() >= 2 && !accessKeys.get(0).equals(accessKeys.get(accessKeys.size() - 1)), accessKeys.toString());
			String correlationId = page.headers().firstValue("X-Siemens-Correlation-Id").orElseThrow();
			// The page's log line must carry the same correlation id that the response header
			// shows.
			assertTrue(logged.stream().anyMatch(line -> line.contains("Page /page shown to ada") && line.contains(correlationId)), logged.toString());
		} finally {
			((Logger) LogManager.getRootLogger()).removeAppender(appender);
		}
	}

	@Test
	void refusedRenewalEndsAtTheAppLogoutUrl() throws Exception {
		provider.setAccessKeySeconds(60);
		signIn();
		int port = URI.create(provider.getIssuer()).getPort();
		// Restarting the provider on the same port keeps every configured URL valid, yet the
		// renewal that follows is refused and sends /page to the logout route.
		provider.stop();
		provider = new OidcProviderStub(port, "webapp", "secret", USER);
		provider.start();
		assertEquals("/logout?isSessionValid=false", location(get(base + "/page")));
		// With isSessionValid=false, logout goes straight to APP_LOGOUT_URL, and does so again on
		// a repeat call.
		assertEquals(base + "/public?signed-out", location(get(base + "/logout?isSessionValid=false")));
		assertEquals(base + "/public?signed-out", location(get(base + "/logout?isSessionValid=false")));
		// The session no longer counts as signed in.
		assertTrue(location(get(base + "/page")).startsWith(provider.getIssuer()));
	}

	@Test
	void callbackWithForgedStateIsRefused() throws Exception {
		get(base + "/page");
		// A state the app never issued makes the callback fail with 500, and the user stays signed
		// out.
		assertEquals(500, get(base + "/callback?code=abc&state=forged").statusCode());
		assertEquals(302, get(base + "/page").statusCode());
	}

	@Test
	void publicRoutesAndStaticPathsPassWithoutSignIn() throws Exception {
		// The public route and static files pass without sign-in; a missing static file is 404,
		// not a redirect.
		assertEquals("Public page /public", get(base + "/public").body().trim());
		HttpResponse<String> css = get(base + "/static/style.css");
		assertEquals(200, css.statusCode());
		assertFalse(css.body().isEmpty());
		assertEquals(404, get(base + "/static/nope.css").statusCode());
	}

	@Test
	void missingClientSecretStopsInitialize() {
		TestStartupConfig config = config(base);
		// A blank value counts as missing, so initialize throws before any server starts.
		config.strategy.setConfig("CLIENT_SECRET", " ");
		assertThrows(ParameterMissingException.class, () -> new WebappEndpoint(config).initialize());
	}
}
