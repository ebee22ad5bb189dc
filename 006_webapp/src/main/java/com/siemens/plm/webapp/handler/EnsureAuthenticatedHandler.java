/*
 * Runs on each request. When the session holds the userInfo JSON written by CallbackHandler, it
 * fills the request-scope context with user and header details and passes the request down the
 * filter chain. Otherwise it starts an OpenID Connect sign-in. For sign-in it saves the requested
 * URI and a fresh state in the session, looks up the authorization endpoint from the issuer's
 * metadata, and redirects the browser there. The redirect uses the code flow, the configured
 * scopes, CLIENT_ID and CALLBACK_URL. CallbackHandler later checks the saved state and redirects
 * back to the saved URI.
 */
package com.siemens.plm.webapp.handler;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.Issuer;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.openid.connect.sdk.AuthenticationRequest;
import com.nimbusds.openid.connect.sdk.Nonce;
import com.nimbusds.openid.connect.sdk.op.OIDCProviderConfigurationRequest;
import com.nimbusds.openid.connect.sdk.op.OIDCProviderMetadata;
import com.siemens.plm.webapp.config.BaseConfigParams;
import com.siemens.plm.webapp.config.BaseStartupConfig;
import com.siemens.plm.webapp.config.IStartupConfig;
import com.siemens.plm.webapp.logger.ClientContext;
import com.siemens.plm.webapp.logger.IRequestScopeContext;
import com.siemens.plm.webapp.logger.ISessionInfo;
import com.siemens.plm.webapp.logger.SessionInfo;
import com.siemens.plm.webapp.util.Util;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnsureAuthenticatedHandler {

    private final BaseConfigParams configParams;
    private final IStartupConfig startupConfig;
    private final IRequestScopeContext requestScopeContext;
    /**
     * Created lazily on the first sign-in redirect and then reused; the metadata is still fetched
     * for every redirect.
     */
    private OIDCProviderConfigurationRequest providerConfigRequest;

    public EnsureAuthenticatedHandler(BaseConfigParams configParams, IStartupConfig startupConfig,
        IRequestScopeContext requestScopeContext) {
        this.configParams = configParams;
        this.startupConfig = startupConfig;
        this.requestScopeContext=requestScopeContext;
    }

    public EnsureAuthenticatedHandler(BaseConfigParams configParams, IStartupConfig startupConfig,
        IRequestScopeContext requestScopeContext, OIDCProviderConfigurationRequest providerConfigRequest) {
        this.configParams = configParams;
        this.startupConfig = startupConfig;
        this.requestScopeContext=requestScopeContext;
        this.providerConfigRequest = providerConfigRequest;
    }

    public void invoke(ServletRequest request, ServletResponse response, FilterChain chain)
            throws URISyntaxException, IOException, ParseException, ServletException {
    	HttpServletRequest httpRequest = (HttpServletRequest) request;
    	URI originalUri = Util.getFullUri(httpRequest);
    	
    	// Request info is recorded for every request, whether or not the user is signed in.
    	this.requestScopeContext.setRequestInfo(httpRequest);

        String userInfoString = (String) httpRequest.getSession().getAttribute("userInfo");

       ObjectMapper mapper = new ObjectMapper();
        // Null means not signed in; malformed JSON in the attribute makes readTree throw.
        JsonNode user =  userInfoString!=null ?  mapper.readTree(userInfoString):null;
        
        if (user != null) {
        	setRequestHeader(user, httpRequest);
        	
        }
        

        if (user == null) {
            // Saved so CallbackHandler can send the user back here; each unauthenticated request
            // overwrites it, so the latest one wins.
            httpRequest.getSession().setAttribute("originalUri", originalUri.toString());

            Issuer issuer = new Issuer(((String) this.configParams.getValue("AUTH_HANDLER_ENDPOINT")));

            if (providerConfigRequest == null) {
                providerConfigRequest = new OIDCProviderConfigurationRequest(issuer);
            }

            HTTPResponse providerConfigHttpResponse = providerConfigRequest.toHTTPRequest().send();
            OIDCProviderMetadata providerMetadata = OIDCProviderMetadata
                .parse(providerConfigHttpResponse.getContentAsJSONObject());

            // The startup config's scopes are used when they are non-null and non-empty; otherwise
            // the defaults apply. Joining with spaces turns {"openid","email"} into "openid
            // email".
            String[] scopes = BaseStartupConfig.getDefaultScopes();
            if (this.startupConfig != null && this.startupConfig.getScopes() != null && this.startupConfig.getScopes().length > 0) {
                scopes = this.startupConfig.getScopes();
            }
            String scopesAsString = String.join(" ", scopes);

            URI callback =
                    new URI((String) this.configParams.getValue("CALLBACK_URL"));
            
            // A new state for each redirect overwrites any earlier one, so only the callback for
            // the latest sign-in attempt passes CallbackHandler's check.
            State state = new State();
            httpRequest.getSession().setAttribute("oidcState", state.getValue());
            Nonce nonce = new Nonce();
            ClientID clientId =
                    new ClientID((String) this.configParams.getValue("CLIENT_ID"));

            // Code flow with state and nonce; the prompt value "login consent" asks the provider
            // to authenticate again and show consent.
            AuthenticationRequest authRequest = new AuthenticationRequest.Builder(
                new ResponseType(ResponseType.Value.CODE),
                Scope.parse(scopesAsString), clientId, callback)
                .state(state).nonce(nonce).endpointURI(providerMetadata.getAuthorizationEndpointURI())
                .customParameter("prompt", "login consent").build();

            // The redirect completes this response, and the filter chain is not called.
            URI authRequestUri = authRequest.toURI();
            ((HttpServletResponse) response).sendRedirect(authRequestUri.toString());

        } else if (chain != null) {
            // When chain is null, a signed-in request ends here without anything being written.
            chain.doFilter(request, response);
        }
    }
    
    /**
     * Builds session info and client context from the stored user JSON, then copies only the
     * User-Agent and Referer headers into the request-scope context.
     */
    private void setRequestHeader(JsonNode user, HttpServletRequest httpRequest) {
    	ISessionInfo sessionInfo=new SessionInfo();
    	sessionInfo.setAccountId(user.get("account").textValue());
    	sessionInfo.setAccountName(user.get("tenantName").textValue());
    	// The full name joins the given and family names with a space, e.g. "Jane" and "Doe"
    	// become "Jane Doe".
    	sessionInfo.setFullName(user.get("given_name").textValue() + " " + user.get("family_name").textValue());
    	sessionInfo.setUserId(user.get("userid").textValue());
    	
    	ClientContext clientContext=new ClientContext();
    	clientContext.setOriginAccountId(user.get("account").textValue());
    	clientContext.setOriginAccountName(user.get("tenantName").textValue());
    	clientContext.setOriginUserId(user.get("userid").textValue());
    	
    	sessionInfo.setClientContext(clientContext);
    	this.requestScopeContext.setSessionInfo(sessionInfo);

    	Map<String,String> headers=new HashMap<String, String>();
    	Enumeration<String> headerNames= httpRequest.getHeaderNames();
        // pass user agent and referer headers on to the service logger
    	if(headerNames!=null)
    	{
    		while(headerNames.hasMoreElements()) {
    			String headerName=headerNames.nextElement();

    			// Matching ignores case, but the map key keeps the name as the container reports
    			// it.
    			if("User-Agent".equalsIgnoreCase(headerName) || "Referer".equalsIgnoreCase(headerName))
    				headers.put(headerName, httpRequest.getHeader(headerName));
    		}
    	}
    	// A new map is built for every request and replaces the context's headers.
    	this.requestScopeContext.setHeaders(headers);

        	
    }
}
