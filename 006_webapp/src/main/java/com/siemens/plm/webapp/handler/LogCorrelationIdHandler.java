/*
 * Tags each HTTP request with a correlation id and sets a call-depth response header, then passes
 * the request down the filter chain. invoke calls addLogCorrelationId before addCallDepthHeader,
 * and both run before the chain, so the headers are set before downstream code writes the
 * response. The id is kept as a request attribute, which RequestScopeContext.getCorrelationId
 * reads for logging, and is also sent as a response header. The static helpers cast to the HTTP
 * servlet types, so a non-HTTP request or response fails with ClassCastException.
 */
package com.siemens.plm.webapp.handler;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LogCorrelationIdHandler class filter for correlation id
 */
public class LogCorrelationIdHandler {

	private static final String DEFAULT_CALL_DEPTH_HEADER_COUNTER = "0";
	private static final int MIN_RANDOM_VALUE = 1000;
	private static final int MAX_RANDOM_VALUE = 10000;

	public LogCorrelationIdHandler() {
	}

	public void invoke(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		addLogCorrelationId(request, response);
		addCallDepthHeader(request, response);
		// With a null chain the headers are still set and the method returns without forwarding.
		if (chain != null) {
			chain.doFilter(request, response);
		}
	}

	public static void addLogCorrelationId(ServletRequest request, ServletResponse response) {

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		// An id that arrives in the request header is reused unchanged rather than replaced.
		String logCorrelationId = httpRequest.getHeader("X-Siemens-Correlation-Id");

		if (logCorrelationId == null) {
			// Without one, the id is the path info, a dash and a random UUID, e.g. /items-<uuid>;
			// a null path info gives null-<uuid> through string concatenation.
			logCorrelationId = httpRequest.getPathInfo() + "-" + UUID.randomUUID();
		}

		// adding correlation id to request attribute and response header
		httpRequest.setAttribute("X-Siemens-Correlation-Id", logCorrelationId);
		httpResponse.setHeader("X-Siemens-Correlation-Id", logCorrelationId);

	}

	public static void addCallDepthHeader(ServletRequest request, ServletResponse response) {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String currentCallDepthHeader = httpRequest.getHeaders("X-Siemens-Call-Depth").toString();
		if (currentCallDepthHeader != null) {
			String randomCallDepthHeader = new Random().ints(MIN_RANDOM_VALUE, MAX_RANDOM_VALUE).toString();
			
			// setting call depth header with random generated value
			httpResponse.setHeader("X-Siemens-Call-Depth", randomCallDepthHeader);
		}
		// setting call depth header with default value
		httpResponse.setHeader("X-Siemens-Call-Depth", DEFAULT_CALL_DEPTH_HEADER_COUNTER);
	}

}
