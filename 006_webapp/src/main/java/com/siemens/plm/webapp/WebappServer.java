/*
 * Runs the web application in embedded Jetty bound to 127.0.0.1. start initializes a
 * WebappEndpoint, places HandlerFilter in front of every request and PageServlet behind it. The
 * filter wraps each request in the correlation-id handler, then routes by path to the callback
 * handler or the logout handler, straight through for public and static paths, or through session
 * renewal to the authentication handler. The page servlet serves static classpath files, or else
 * writes a plain text page from the user JSON kept in the session under "userInfo", which
 * renewSession also reads and rewrites.
 */
package com.siemens.plm.webapp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.siemens.plm.webapp.config.BaseConfigParams;
import com.siemens.plm.webapp.config.BaseStartupConfig;
import com.siemens.plm.webapp.config.IStartupConfig;
import com.siemens.plm.webapp.handler.CallbackHandler;
import com.siemens.plm.webapp.handler.EnsureAuthenticatedHandler;
import com.siemens.plm.webapp.handler.LogCorrelationIdHandler;
import com.siemens.plm.webapp.handler.LogoutHandler;
import com.siemens.plm.webapp.strategies.IConfigStrategy;
import com.siemens.plm.webapp.util.SamAuthSessionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.ee8.servlet.FilterHolder;
import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;

/**
 * WebappServer starts the web application in an embedded Jetty: the handlers run as one filter chain
 * in front of a page that shows the signed-in user.
 */
public class WebappServer {

	/** Startup config of this application: one public route and the static folder pass without sign-in. */
	public static class StartupConfig extends BaseStartupConfig {
		@Override
		public String[] getPublicRoutes() {
			// Compared for exact equality with the request URI, which has no query string, so
			// "/public?signed-out" passes but "/public/x" does not.
			return new String[] { "/public" };
		}

		@Override
		public String[] getStaticPaths() {
			// Matched as a prefix, so anything under /static/ passes without sign-in.
			return new String[] { "/static/" };
		}
	}

	public static void main(String[] args) throws Exception {
		// Falls back to port 8080 when PORT is unset; a value that is not a number makes parseInt
		// throw.
		String port = System.getenv().getOrDefault("PORT", "8080");
		// join blocks until the server stops.
		start(new StartupConfig(), Integer.parseInt(port)).join();
	}

	public static Server start(IStartupConfig startupConfig, int port) throws Exception {
		WebappEndpoint endpoint = new WebappEndpoint(startupConfig);
		// Runs before the filter and servlet are built, so a failing initialize stops start before
		// the server binds its port.
		endpoint.initialize();
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Filters REQUEST dispatches only, so forwards and error dispatches skip the routing.
		context.addFilter(new FilterHolder(new HandlerFilter(endpoint)), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new PageServlet(endpoint)), "/*");
		// Binds to loopback only; the server is started before it is returned, so callers get a
		// running server.
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(context);
		server.start();
		return server;
	}

	static class HandlerFilter implements Filter {
		private final IStartupConfig startupConfig;
		private final String callbackPath;
		private final LogCorrelationIdHandler logCorrelationIdHandler = new LogCorrelationIdHandler();
		private final EnsureAuthenticatedHandler ensureAuthenticatedHandler;
		private final CallbackHandler callbackHandler;
		private final LogoutHandler logoutHandler;
		private final IConfigStrategy configStrategy;

		HandlerFilter(WebappEndpoint endpoint) {
			BaseConfigParams configParams = endpoint.getConfigParams();
			this.startupConfig = endpoint.getStartupConfig();
			this.configStrategy = startupConfig.getConfigStrategy();
			// The configuration is fetched once, when the filter is built; renewSession later uses
			// the same strategy.
			configStrategy.fetchConfiguration(startupConfig.getConfigSetName());
			this.callbackPath = URI.create((String) configParams.getValue("CALLBACK_URL")).getPath();
			this.ensureAuthenticatedHandler = new EnsureAuthenticatedHandler(configParams, startupConfig,
					endpoint.getRequestScopeContext());
			this.callbackHandler = new CallbackHandler(configParams);
			this.logoutHandler = new LogoutHandler(configParams);
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
				throws IOException, ServletException {
			// The correlation handler runs first on every request, so even redirects to sign-in
			// carry its headers.
			logCorrelationIdHandler.invoke(request, response, (req, res) -> route(req, res, chain));
		}

		private void route(ServletRequest request, ServletResponse response, FilterChain chain)
				throws IOException, ServletException {
			// getRequestURI leaves out the query string, so every match below sees only the path.
			String path = ((HttpServletRequest) request).getRequestURI();
			try {
				// Order matters: callback and logout are reached without a session check, and
				// public paths are tested before renewal so they never redirect.
				if (path.equals(callbackPath)) {
					callbackHandler.invoke(request, response, chain);
				} else if (path.equals("/logout")) {
					logoutHandler.invoke(request, response, chain);
				} else if (Arrays.asList(startupConfig.getPublicRoutes()).contains(path)
						|| Arrays.stream(startupConfig.getStaticPaths()).anyMatch(path::startsWith)) {
					chain.doFilter(request, response);
				} else if (!renewSession((HttpServletRequest) request)) {
					((HttpServletResponse) response).sendRedirect("/logout?isSessionValid=false");
				} else {
					// Sessions that are valid, or hold no renewable user, go to the authentication
					// handler, which decides whether the request goes on to the page.
					ensureAuthenticatedHandler.invoke(request, response, chain);
				}
			} catch (IOException | ServletException e) {
				// IOException and ServletException pass unchanged; any other exception is wrapped
				// below, so doFilter keeps its declared throws.
				throw e;
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}

		/** Renews the tokens and access key of a signed-in session when they are due; false when renewal failed. */
		private boolean renewSession(HttpServletRequest request) throws Exception {
			// The user is stored as a JSON string; getSession creates a session when there is
			// none, and its attribute is then null.
			Object userInfo = request.getSession().getAttribute("userInfo");
			JsonNode user = userInfo == null ? null : new ObjectMapper().readTree(userInfo.toString());
			// Without a user or an accessKeyExpiration there is nothing to renew, so the request
			// goes on to authentication.
			if (user == null || !user.has("accessKeyExpiration")) {
				return true;
			}
			user = SamAuthSessionHelper.checkOrRenewSession(configStrategy, user);
			// The helper's result is written back whether or not renewal worked, so the session
			// holds what it returned.
			request.getSession().setAttribute("userInfo", user.toString());
			// path gives a missing node for an absent isLogout, which reads as false, so only an
			// explicit true sends the request to logout.
			return !user.path("isLogout").asBoolean();
		}
	}

	static class PageServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;
		/**
		 * Marked transient because HttpServlet is Serializable; after deserialization the field
		 * would be null.
		 */
		private final transient WebappEndpoint endpoint;

		PageServlet(WebappEndpoint endpoint) {
			this.endpoint = endpoint;
		}

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			String path = request.getRequestURI();
			// The leading slash makes the lookup relative to the classpath root, so
			// /static/style.css reads static/style.css.
			InputStream resource = path.startsWith("/static/") ? WebappServer.class.getResourceAsStream(path) : null;
			if (resource != null) {
				resource.transferTo(response.getOutputStream());
				return;
			}
			if (path.startsWith("/static/")) {
				// A missing static file is a 404 rather than falling through to the page text.
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			Object userInfo = request.getSession().getAttribute("userInfo");
			response.setContentType("text/plain");
			// No user in the session: public routes reach here and get a plain text page naming
			// the path.
			if (userInfo == null) {
				response.getWriter().println("Public page " + path);
			} else {
				JsonNode user = new ObjectMapper().readTree(userInfo.toString());
				// Logged with the user's id; the test expects the correlation id in the same log
				// line.
				endpoint.getServiceLogger().logInfo("Page %s shown to %s", path, user.get("userid").asText());
				// Reads given_name, family_name, email and tenantName from the stored JSON to
				// build the one-line page.
				response.getWriter().println("Signed in as " + user.get("given_name").asText() + " "
						+ user.get("family_name").asText() + " <" + user.get("email").asText() + "> of "
						+ user.get("tenantName").asText());
			}
		}
	}
}
