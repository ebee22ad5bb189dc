/*
 * Logs a user out of an OpenID Connect session and answers with a 302 redirect. It revokes the
 * session's access token and any refresh token at the configured revocation endpoint, clears the
 * userInfo and oidcTokens session attributes, sends no-cache headers and expires every request
 * cookie. Configuration values come from BaseConfigParams by key. The redirect goes to
 * APP_LOGOUT_URL when the isSessionValid parameter is "false"; otherwise it goes to the provider's
 * end-session URL, built from LOGOUT_HANDLER_ENDPOINT, the id token in userInfo and
 * POST_LOGOUT_URL.
 */
package com.siemens.plm.webapp.handler;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jwt.JWTParser;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.TokenRevocationRequest;
import com.nimbusds.oauth2.sdk.auth.ClientAuthentication;
import com.nimbusds.oauth2.sdk.auth.ClientSecretBasic;
import com.nimbusds.oauth2.sdk.auth.Secret;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.openid.connect.sdk.LogoutRequest;
import com.nimbusds.openid.connect.sdk.token.OIDCTokens;
import com.siemens.plm.webapp.config.BaseConfigParams;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LogoutHandler class for log out handler
 */
public class LogoutHandler {
	
    private final BaseConfigParams configParams;

	public LogoutHandler(BaseConfigParams configParams) {
        this.configParams = configParams;
    }
	
	public void invoke(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ParseException, URISyntaxException, java.text.ParseException {
		
		HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
		
		// A missing userInfo attribute becomes the text "null". asText(null) then yields null
		// rather than an empty string when id_token is absent, and the redirect step below checks
		// for that null.
		String userInfoString = String.valueOf(httpRequest.getSession().getAttribute("userInfo"));
		ObjectMapper mapper = new ObjectMapper();
		JsonNode user = mapper.readTree(userInfoString);
		String idToken = user.path("id_token").asText(null);
		OIDCTokens oidcTokens = (OIDCTokens) httpRequest.getSession().getAttribute("oidcTokens");
		String isSessionValid = request.getParameter("isSessionValid");
		ClientID clientId = new ClientID((String) configParams.getValue("CLIENT_ID"));
		Secret secret = new Secret((String) configParams.getValue("CLIENT_SECRET"));
		// This key is read with toString, so a missing value throws NullPointerException before
		// any revocation is sent.
		String tokenRevocationRequest = configParams.getValue("TOKEN_REVOCATION_REQUEST").toString();
		
		//setting client auth
		ClientAuthentication clientAuth = new ClientSecretBasic(clientId, secret);
		
		//revoking access token, when the session has one
		if (oidcTokens != null) {
			TokenRevocationRequest revokeRequestAccessToken = new TokenRevocationRequest(new URI(tokenRevocationRequest), clientAuth, oidcTokens.getAccessToken());
			// The revocation response is not read, so a failed revocation does not stop the
			// logout.
			revokeRequestAccessToken.toHTTPRequest().send();

			//revoking refresh token, when the provider issued one
			if (oidcTokens.getRefreshToken() != null) {
				TokenRevocationRequest revokeRequestRefreshToken = new TokenRevocationRequest(new URI(tokenRevocationRequest), clientAuth, oidcTokens.getRefreshToken());
				revokeRequestRefreshToken.toHTTPRequest().send();
			}
		}
        httpRequest.getSession().removeAttribute("userInfo");
        httpRequest.getSession().removeAttribute("oidcTokens");
        
        //render a non-cached page
        httpResponse.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        httpResponse.setHeader("Pragma", "no-cache");
        // An Expires value of 0 is the epoch, a date in the past, so caches treat the page as
        // already stale.
        httpResponse.setDateHeader("Expires", 0);
        
      //expire cookies
        Cookie[] cookies = httpRequest.getCookies();
        if (cookies != null) {
            // Each cookie is sent back empty with max age 0, which tells the browser to delete it.
            // The path is forced to "/", so the deletion targets cookies scoped to the root path.
            for (Cookie cookie : cookies) {
                cookie.setValue("");
                cookie.setPath("/");
                cookie.setMaxAge(0);
                httpResponse.addCookie(cookie);
            }
        }
        
        String logoutHandlerEndpoint = (String) configParams.getValue("LOGOUT_HANDLER_ENDPOINT");
        String postLogoutUrl = null;
		// Only the exact value "false" leads to the application logout URL; a missing or other
		// value goes through the provider's end-session endpoint.
		if (isSessionValid != null && isSessionValid.equals("false")) {
			postLogoutUrl = configParams.getValue("APP_LOGOUT_URL").toString();
		} else {
			//creating uri
			LogoutRequest logoutRequest = new LogoutRequest(new URI(logoutHandlerEndpoint), idToken == null ? null : JWTParser.parse(idToken),
					new URI((String) configParams.getValue("POST_LOGOUT_URL")), null);
			// The URI is the end-session endpoint with the id token hint, when present, and the
			// post-logout redirect as query parameters. An unparsable id token throws
			// java.text.ParseException before this point.
			URI logoutURI = logoutRequest.toURI();
			postLogoutUrl = logoutURI.toString();
		}
		httpResponse.setHeader("Location", postLogoutUrl);
        httpResponse.setStatus(302);
        // Invalidation comes last because the steps above read and clear attributes of this
        // session.
        httpRequest.getSession().invalidate();
	}
}
