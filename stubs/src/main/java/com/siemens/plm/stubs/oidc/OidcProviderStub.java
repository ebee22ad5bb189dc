/*
 * Stand-in for the OpenID Connect sign-in service that 006_webapp signs in with. It is not the real
 * provider: it serves one configured client and signs in one configured user without a login form, on
 * loopback only. Discovery, authorize, token (authorization-code and refresh-token grants), userinfo,
 * access key, revocation and end-session endpoints keep their codes and tokens in memory.
 */
package com.siemens.plm.stubs.oidc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs an OpenID Connect provider for one client and one user on loopback: authorize issues a code
 * at once without any login, token trades that code or a refresh token for fresh tokens, and
 * userinfo and the access-key endpoint accept access tokens held in memory.
 */
public class OidcProviderStub {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final HttpServer server;
	private final String clientId;
	private final String clientSecret;
	private final Map<String, Object> userClaims;
	/** authorization code to its redirect_uri and nonce */
	private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
	/** access and refresh tokens that have not been revoked */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** how long the access keys it hands out stay valid */
	private long accessKeySeconds = 3600;

	public OidcProviderStub(int port, String clientId, String clientSecret, Map<String, Object> userClaims)
			throws IOException {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.userClaims = userClaims;
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/.well-known/openid-configuration", this::discovery);
		server.createContext("/authorize", this::authorize);
		server.createContext("/token", this::token);
		server.createContext("/userinfo", this::userInfo);
		server.createContext("/sam/getAccessKey", this::accessKey);
		server.createContext("/revoke", this::revoke);
		server.createContext("/logout", this::logout);
		// The key set is always empty because ID tokens here use alg none with no signature,
		// whereas a real provider signs them and publishes its keys here.
		server.createContext("/jwks", exchange -> json(exchange, 200, Map.of("keys", new Object[0])));
	}

	/**
	 * Settings: OIDC_PORT, CLIENT_ID, CLIENT_SECRET, OIDC_USER as claim=value pairs split by commas and
	 * OIDC_ACCESS_KEY_SECONDS, the lifetime of an access key (default 3600).
	 */
	public static void main(String[] args) throws IOException {
		Map<String, Object> claims = new LinkedHashMap<>();
		for (String pair : System.getenv().getOrDefault("OIDC_USER", "").split(",")) {
			if (pair.contains("=")) {
				claims.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
			}
		}
		OidcProviderStub stub = new OidcProviderStub(Integer.parseInt(System.getenv().getOrDefault("OIDC_PORT", "9090")),
				System.getenv("CLIENT_ID"), System.getenv("CLIENT_SECRET"), claims);
		stub.setAccessKeySeconds(Long.parseLong(System.getenv().getOrDefault("OIDC_ACCESS_KEY_SECONDS", "3600")));
		stub.start();
		System.out.println("OIDC stand-in listening on " + stub.getIssuer());
	}

	public void setAccessKeySeconds(long accessKeySeconds) {
		this.accessKeySeconds = accessKeySeconds;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getIssuer() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void discovery(HttpExchange exchange) throws IOException {
		String issuer = getIssuer();
		Map<String, Object> metadata = new LinkedHashMap<>();
		metadata.put("issuer", issuer);
		metadata.put("authorization_endpoint", issuer + "authorize");
		metadata.put("token_endpoint", issuer + "token");
		metadata.put("userinfo_endpoint", issuer + "userinfo");
		metadata.put("revocation_endpoint", issuer + "revoke");
		metadata.put("end_session_endpoint", issuer + "logout");
		metadata.put("jwks_uri", issuer + "jwks");
		metadata.put("subject_types_supported", new String[] { "public" });
		metadata.put("response_types_supported", new String[] { "code" });
		metadata.put("id_token_signing_alg_values_supported", new String[] { "none" });
		json(exchange, 200, metadata);
	}

	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		if (!"code".equals(query.get("response_type")) || !String.valueOf(clientId).equals(query.get("client_id"))
				|| query.get("redirect_uri") == null) {
			json(exchange, 400, Map.of("error", "invalid_request"));
			return;
		}
		// Unlike a real provider, no login or consent is asked and redirect_uri is not checked
		// against registered URIs.
		String code = UUID.randomUUID().toString();
		Map<String, String> grant = new HashMap<>();
		grant.put("redirect_uri", query.get("redirect_uri"));
		grant.put("nonce", query.get("nonce"));
		codes.put(code, grant);
		String location = query.get("redirect_uri") + "?code=" + code;
		if (query.get("state") != null) {
			location += "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8);
		}
		redirect(exchange, location);
	}

	private void token(HttpExchange exchange) throws IOException {
		String expected = "Basic " + Base64.getEncoder()
				.encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			json(exchange, 401, Map.of("error", "invalid_client"));
			return;
		}
		Map<String, String> body = formBody(exchange);
		Map<String, String> grant;
		if ("refresh_token".equals(body.get("grant_type"))) {
			// a refresh token it issued is swapped for new tokens once
			grant = "refresh_token".equals(tokens.remove(String.valueOf(body.get("refresh_token")))) ? Map.of() : null;
		} else {
			grant = codes.remove(String.valueOf(body.get("code")));
			if (!"authorization_code".equals(body.get("grant_type")) || grant != null
					&& !grant.get("redirect_uri").equals(body.get("redirect_uri"))) {
				grant = null;
			}
		}
		if (grant == null) {
			json(exchange, 400, Map.of("error", "invalid_grant"));
			return;
		}
		long now = Instant.now().getEpochSecond();
		Map<String, Object> idClaims = new LinkedHashMap<>();
		idClaims.put("iss", getIssuer());
		idClaims.put("sub", subject());
		idClaims.put("aud", clientId);
		idClaims.put("iat", now);
		idClaims.put("exp", now + 3600);
		if (grant.get("nonce") != null) {
			idClaims.put("nonce", grant.get("nonce"));
		}
		Base64.Encoder base64Url = Base64.getUrlEncoder().withoutPadding();
		String idToken = base64Url.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ base64Url.encodeToString(MAPPER.writeValueAsBytes(idClaims)) + ".";
		String accessToken = UUID.randomUUID().toString();
		String refreshToken = UUID.randomUUID().toString();
		// Tokens stay valid until revoked or, for refresh tokens, used once; expires_in is
		// reported but not enforced, unlike real tokens, which expire.
		tokens.put(accessToken, "access_token");
		tokens.put(refreshToken, "refresh_token");
		Map<String, Object> response = new LinkedHashMap<>();
		response.put("access_token", accessToken);
		response.put("token_type", "Bearer");
		response.put("expires_in", 3600);
		response.put("refresh_token", refreshToken);
		response.put("id_token", idToken);
		json(exchange, 200, response);
	}

	private void userInfo(HttpExchange exchange) throws IOException {
		if (!bearerValid(exchange)) {
			return;
		}
		Map<String, Object> claims = new LinkedHashMap<>(userClaims);
		claims.put("sub", subject());
		json(exchange, 200, claims);
	}

	private void accessKey(HttpExchange exchange) throws IOException {
		if (!bearerValid(exchange)) {
			return;
		}
		json(exchange, 200, Map.of("accessKey", UUID.randomUUID().toString(), "expires",
				Instant.now().plusSeconds(accessKeySeconds).toString()));
	}

	private void revoke(HttpExchange exchange) throws IOException {
		// No client credentials are checked here, while a real revocation endpoint authenticates
		// the client first.
		Map<String, String> body = formBody(exchange);
		tokens.remove(String.valueOf(body.get("token")));
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	private void logout(HttpExchange exchange) throws IOException {
		// A real end-session endpoint checks this target against registered URIs; here any value
		// is followed.
		String target = form(exchange.getRequestURI().getRawQuery()).get("post_logout_redirect_uri");
		redirect(exchange, target != null ? target : getIssuer());
	}

	private boolean bearerValid(HttpExchange exchange) throws IOException {
		String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		if (!authorization.startsWith("Bearer ") || !"access_token".equals(tokens.get(authorization.substring(7)))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
			json(exchange, 401, Map.of("error", "invalid_token"));
			return false;
		}
		return true;
	}

	private String subject() {
		return String.valueOf(userClaims.getOrDefault("sws.samauth.ten.user", userClaims.get("email")));
	}

	private static Map<String, String> formBody(HttpExchange exchange) throws IOException {
		return form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				int split = pair.indexOf('=');
				if (split > 0) {
					values.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static void json(HttpExchange exchange, int status, Object body) throws IOException {
		byte[] bytes = MAPPER.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
