/*
 * Contract for the per-request data that ServiceCustomLogger reads when it builds a log event:
 * request, headers, session identity and correlation id.
 */
package com.siemens.plm.webapp.logger;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface IRequestScopeContext {
	public Map<String, String> getHeaders();

	public void setHeaders(Map<String, String> value);

	public ISessionInfo getSessionInfo();

	public void setSessionInfo(ISessionInfo value);

	public ServletRequest getRequestInfo();

	public void setRequestInfo(ServletRequest value);

	public ServletRequest getResponseInfo();

	public void setResponseInfo(ServletResponse value);

	/**
	 * Has no setter; RequestScopeContext derives it from the stored request.
	 */
	public String getCorrelationId();
}
