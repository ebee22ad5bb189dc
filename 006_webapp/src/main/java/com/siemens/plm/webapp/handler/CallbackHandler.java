/*
 * Completes an OpenID Connect authorization-code sign-in when the provider redirects back. invoke
 * fetches the provider metadata from the issuer and parses the callback URI. It checks the
 * returned state against the one EnsureAuthenticatedHandler stored in the session, exchanges the
 * code for tokens using client-secret basic authentication, and fetches user info. It then builds
 * a JSON summary of the user, adding an access key when one is found, stores it and the tokens in
 * the session, and redirects to the URI saved before sign-in. A failed step throws ParseException,
 * and then no userInfo is written.
 */
package com.siemens.plm.webapp.handler;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.AuthorizationGrant;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.auth.ClientAuthentication;
import com.nimbusds.oauth2.sdk.auth.ClientSecretBasic;
import com.nimbusds.oauth2.sdk.auth.Secret;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.Issuer;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.openid.connect.sdk.AuthenticationResponse;
import com.nimbusds.openid.connect.sdk.AuthenticationResponseParser;
import com.nimbusds.openid.connect.sdk.AuthenticationSuccessResponse;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponse;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponseParser;
import com.nimbusds.openid.connect.sdk.UserInfoRequest;
import com.nimbusds.openid.connect.sdk.UserInfoResponse;
import com.nimbusds.openid.connect.sdk.UserInfoSuccessResponse;
import com.nimbusds.openid.connect.sdk.claims.UserInfo;
import com.nimbusds.openid.connect.sdk.op.OIDCProviderConfigurationRequest;
import com.nimbusds.openid.connect.sdk.op.OIDCProviderMetadata;
import com.nimbusds.openid.connect.sdk.token.OIDCTokens;
import com.siemens.plm.webapp.config.BaseConfigParams;
import com.siemens.plm.webapp.util.Util;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CallbackHandler {

    private final BaseConfigParams configParams;
    /**
     * Created lazily from the issuer on the first invoke and reused afterwards, but the metadata
     * is still fetched on every call.
     */
    private OIDCProviderConfigurationRequest providerConfigRequest;

    public CallbackHandler(BaseConfigParams configParams) {
        this.configParams = configParams;
    }

    public CallbackHandler(BaseConfigParams configParams, OIDCProviderConfigurationRequest providerConfigRequest) {
        this.configParams = configParams;
        this.providerConfigRequest = providerConfigRequest;
    }

    public void invoke(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ParseException, URISyntaxException {

        // The issuer is the endpoint normalised by BaseConfigParams, which always ends in a slash.
        Issuer issuer = new Issuer(((String) this.configParams.getValue("AUTH_HANDLER_ENDPOINT")));


        if (providerConfigRequest == null)
            providerConfigRequest = new OIDCProviderConfigurationRequest(issuer);

        // Network call on every invoke; an unreachable provider or a non-JSON body throws before
        // the request itself is examined.
        HTTPResponse providerConfigHttpResponse = providerConfigRequest.toHTTPRequest().send();
        OIDCProviderMetadata providerMetadata = OIDCProviderMetadata
                .parse(providerConfigHttpResponse.getContentAsJSONObject());

        // The full URI, including the query, is where the parser finds the code and state, or an
        // error.
        URI requestUri = Util.getFullUri((HttpServletRequest) request);
        AuthenticationResponse authResponse = AuthenticationResponseParser
                .parse(requestUri);

        // The stored state is removed before the comparison, so it serves a single callback; a
        // replayed callback with the same state fails because the attribute is gone.
        Object expectedState = ((HttpServletRequest) request).getSession().getAttribute("oidcState");
        ((HttpServletRequest) request).getSession().removeAttribute("oidcState");
        State returnedState = authResponse.getState();
        // Fails when no state was stored (no prior sign-in redirect), when the provider returned
        // none, or when the two values differ.
        if (!(expectedState instanceof String) || returnedState == null
                || !expectedState.equals(returnedState.getValue())) {
            throw new ParseException("The state of the authentication response does not match the authentication request");
        }

        // Checked after the state, so an error response with a wrong state is reported as a state
        // mismatch.
        if (!authResponse.indicatesSuccess()) {
            throw new ParseException("The authentication failed", authResponse.toErrorResponse().getErrorObject());
        }
        // The cast holds because success was just confirmed.
        AuthorizationCode authCode = ((AuthenticationSuccessResponse) authResponse).getAuthorizationCode();

        ClientID clientId = new ClientID(((String) this.configParams.getValue("CLIENT_ID")));

        Secret secret = new Secret(((String) this.configParams.getValue("CLIENT_SECRET")));

        // This must equal the CALLBACK_URL sent in the authentication request, because the token
        // endpoint compares the two redirect URIs.
        URI callback = new URI((String) this.configParams.getValue("CALLBACK_URL"));

        // Client ID and secret are sent as an HTTP Basic Authorization header.
        ClientAuthentication clientAuth = new ClientSecretBasic(clientId, secret);

        AuthorizationGrant authGrant = new AuthorizationCodeGrant(authCode, callback);

        TokenRequest tokenRequest = new TokenRequest(providerMetadata.getTokenEndpointURI(), clientAuth,
                authGrant);

        TokenResponse tokenResponse = OIDCTokenResponseParser.parse(tokenRequest.toHTTPRequest().send());

        if (!tokenResponse.indicatesSuccess()) {
            throw new ParseException("The token request failed", tokenResponse.toErrorResponse().getErrorObject());
        }
        // The cast relies on the OIDC parser returning an OIDCTokenResponse when the response
        // indicates success.
        OIDCTokenResponse oidcTokenResponse = (OIDCTokenResponse) tokenResponse;
        OIDCTokens oidcTokens = oidcTokenResponse.getOIDCTokens();

        // User info is requested with the access token as a bearer token.
        UserInfoRequest userInfoRequest = new UserInfoRequest(
                providerMetadata.getUserInfoEndpointURI(),
                oidcTokens.getBearerAccessToken());

        UserInfoResponse userInfoResponse = UserInfoResponse
                .parse(userInfoRequest.toHTTPRequest().send());

        if (!userInfoResponse.indicatesSuccess()) {
            throw new ParseException("The user info request failed", userInfoResponse.toErrorResponse().getErrorObject());
        }
        UserInfo userInfo = ((UserInfoSuccessResponse) userInfoResponse).getUserInfo();

        // Field names here are the ones EnsureAuthenticatedHandler.setRequestHeader reads back
        // (account, tenantName, given_name, family_name, userid); absent values are written as
        // JSON null.
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode node = mapper.createObjectNode();
        node.put("given_name", userInfo.getGivenName());
        node.put("family_name", userInfo.getFamilyName());
        node.put("userid", userInfo.getStringClaim("sws.samauth.ten.user"));
        node.put("email", userInfo.getEmailAddress());
        node.put("account", userInfo.getStringClaim("sws.samauth.ten"));
        node.put("id_token", oidcTokens.getIDTokenString());
        node.put("access_token", oidcTokens.getAccessToken().getValue());
        // A refresh token may be absent, in which case the field is JSON null.
        node.put("refresh_token", oidcTokens.getRefreshToken() == null ? null : oidcTokens.getRefreshToken().getValue());

        // tenantId reads the same claim as account, so both hold the same value.
        node.put("tenantId", userInfo.getStringClaim("sws.samauth.ten"));
        node.put("tenantName", userInfo.getStringClaim("sws.samauth.ten.name"));

        // The access key is requested only when the user claim is present. Both fields are added
        // only if the result is non-null and has a non-null "expires"; otherwise they are omitted.
        if (userInfo.getStringClaim("sws.samauth.ten.user") != null) {
            JsonNode accessKeyInfo =
                    Util.getAccessKey((String) this.configParams.getValue("ACCESS_KEY_ENDPOINT"), oidcTokens.getAccessToken().getValue());
            if (accessKeyInfo != null && accessKeyInfo.hasNonNull("expires")) {
                node.set("accessKey", accessKeyInfo.get("accessKey"));
                // asText turns the expiry into a string, so a numeric 1700 is stored as "1700".
                node.put("accessKeyExpiration", accessKeyInfo.get("expires").asText());
            }
        }

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // a new session id for the signed-in user, so an id known before sign-in is of no use
        httpRequest.changeSessionId();
        // Stored as a string because EnsureAuthenticatedHandler reads the attribute as a String
        // and parses it with readTree.
        String userInfoString = mapper.writeValueAsString(node);
        httpRequest.getSession().setAttribute("userInfo", userInfoString);

        // The token object is stored as is, unlike the user summary.
        httpRequest.getSession().setAttribute("oidcTokens", oidcTokens);

        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // changeSessionId keeps the session attributes, so the originalUri saved before sign-in
        // can still be read after the id change.
        httpResponse.setHeader("Location", (String) httpRequest.getSession().getAttribute("originalUri"));
        httpResponse.setStatus(302);
    }
}
