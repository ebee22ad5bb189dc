/*
 * Per-request implementation of IRequestScopeContext that stores headers, session info and the
 * servlet request, and computes the correlation id on demand from that request.
 */
package com.siemens.plm.webapp.logger;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class RequestScopeContext implements IRequestScopeContext {
	private Map<String, String> headers;
	private ISessionInfo sessionInfo;
	private ServletRequest request;

	public final ISessionInfo getSessionInfo() {
		return sessionInfo;
	}

	public final void setSessionInfo(ISessionInfo value) {
		sessionInfo = value;
	}

	public final ServletRequest getRequestInfo() {
		return request;
	}

	public final void setRequestInfo(ServletRequest value) {
		request = value;
	}

	@Override
	public ServletRequest getResponseInfo() {
		return null;
	}

	@Override
	public void setResponseInfo(ServletResponse response) {
	}

	/**
	 * Reads the X-Siemens-Correlation-Id request attribute set by LogCorrelationIdHandler. It
	 * returns null when no request is stored or the attribute is unset, and the cast throws if a
	 * non-String value was stored there.
	 */
	@Override
	public String getCorrelationId() {
		String correlationId = null;
		if (request != null) {
			correlationId = (String) request.getAttribute("X-Siemens-Correlation-Id");
		}
		return correlationId;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> value) {
		headers = value;
	}
}
