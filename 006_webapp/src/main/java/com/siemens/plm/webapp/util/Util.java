/*
 * Stateless helpers. getFullUri rebuilds a request's URL and query string as a URI, and
 * getAccessKey posts a bearer token to an endpoint and parses the JSON reply.
 */
package com.siemens.plm.webapp.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.oauth2.sdk.http.HTTPRequest;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public class Util {

    /**
     * The private constructor blocks instantiation; only the static methods are used.
     */
    private Util() {
    }

    /**
     * Form a URI from the already escaped URL
     *
     * @param request
     * @return URI
     * @throws URISyntaxException
     */
    public static URI getFullUri(HttpServletRequest request) throws URISyntaxException {

        StringBuilder requestUrl = new StringBuilder(request.getRequestURL().toString());

        // include query params if any
        String queryString = request.getQueryString();
        if (queryString != null) {
            requestUrl.append('?').append(queryString);
        }
        // Nothing is re-escaped, so an illegal character in the URL or query makes this throw
        // URISyntaxException.
        return new URI(requestUrl.toString());
    }

    public static JsonNode getAccessKey(String accessKeyEndpoint, String accessToken) throws IOException {
        HTTPRequest httpRequest = new HTTPRequest(HTTPRequest.Method.POST, new URL(accessKeyEndpoint));
        httpRequest.setHeader("Authorization", new String[] { "Bearer " + accessToken });
        // The status is not checked here; an error body is parsed as-is, and the caller must test
        // its fields.
        HTTPResponse httpResponse = httpRequest.send();
        String content = httpResponse.getContent();
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readTree(content);
    }
}
