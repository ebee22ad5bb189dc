/*
 * Keeps a session JSON usable by renewing its access key shortly before it expires.
 * checkOrRenewSession reads the key's expiry and asks isTokenExpiring whether five minutes or
 * fewer remain. If so, it posts the stored refresh token to the auth handler's /token endpoint
 * through getAccessToken, then trades the new access token for an access key at /sam/getAccessKey
 * through Util. The session node is changed in place and returned. Client id, secret and endpoint
 * come from the config strategy, and sessionData must be an ObjectNode.
 */
package com.siemens.plm.webapp.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nimbusds.oauth2.sdk.http.HTTPRequest;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.siemens.plm.webapp.strategies.IConfigStrategy;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import org.apache.commons.codec.binary.Base64;

public class SamAuthSessionHelper {

    /**
     * Renewal threshold in minutes: a key with this many minutes or fewer left is renewed.
     */
    private static final int REFRESH_TOKEN_TIME = 5;

    /**
     * Checks whether the access key is about to expire and, if so, renews the tokens and the access key. When renewal
     * fails the session data is marked for logout.
     *
     * @param config
     * @param sessionData
     * @throws Exception
     */

    public static JsonNode checkOrRenewSession(IConfigStrategy config, JsonNode sessionData) throws Exception {
        String clientId = (String) config.getConfig("CLIENT_ID");
        String clientSecret = (String) config.getConfig("CLIENT_SECRET");
        String authHandlerEndpoint = (String) config.getConfig("AUTH_HANDLER_ENDPOINT");
        JsonNode newAccessToken = null;
        JsonNode newAccessKey = null;

        // The text must be an instant that Instant.parse accepts. A missing field makes asText
        // throw NullPointerException, and bad text throws DateTimeParseException; both escape this
        // method.
        String accessKeyExpiration = sessionData.get("accessKeyExpiration").asText();
        Instant instant = Instant.parse(accessKeyExpiration);
        // Converted to UTC local time so isTokenExpiring compares it with the current UTC time.
        LocalDateTime accessKeyExpirationDate = LocalDateTime.ofInstant(instant, ZoneId.of(ZoneOffset.UTC.getId()));
        if (isTokenExpiring(accessKeyExpirationDate)) {
            // need to refresh token
            String refreshToken = sessionData.get("refresh_token").asText();

            // HTTP Basic credential built from "id:secret" using the platform default charset.
            String encodedValue = Base64.encodeBase64String((clientId + ":" + clientSecret).getBytes());
            try {
                newAccessToken = getAccessToken(encodedValue, refreshToken, authHandlerEndpoint);
            } catch (Exception ex) {
                ((ObjectNode) sessionData).put("isLogout", true);
                ((ObjectNode) sessionData).put("Message", ex.toString());
                // Returns early, so the old tokens stay in place and the caller sees isLogout
                // true.
                return sessionData;
            }
            String accessToken = newAccessToken.get("access_token").asText();
            // Tokens are written back only after both calls succeed, so a half-renewed session
            // never replaces the old one.
            try {
                newAccessKey = Util.getAccessKey(authHandlerEndpoint + "/sam/getAccessKey", accessToken);
                // A reply lacking either field counts as failure, and its text ends up in Message.
                if (!newAccessKey.hasNonNull("accessKey") || !newAccessKey.hasNonNull("expires")) {
                    throw new IllegalStateException("No access key in the answer: " + newAccessKey);
                }
            } catch (Exception ex) {
                ((ObjectNode) sessionData).put("isLogout", true);
                ((ObjectNode) sessionData).put("Message", ex.toString());
                return sessionData;
            }
            ((ObjectNode) sessionData).set("id_token", newAccessToken.get("id_token"));
            ((ObjectNode) sessionData).set("access_token", newAccessToken.get("access_token"));
            ((ObjectNode) sessionData).set("refresh_token", newAccessToken.get("refresh_token"));
            ((ObjectNode) sessionData).set("accessKey", newAccessKey.get("accessKey"));
            ((ObjectNode) sessionData).set("accessKeyExpiration", newAccessKey.get("expires"));
            ((ObjectNode) sessionData).put("isLogout", false);
        }
        // When the key is not near expiry, sessionData comes back unchanged.
        return sessionData;
    }

    /**
     * MINUTES.between truncates the gap. A gap of 5 min 59 s counts as 5 and gives true, 12
     * minutes gives false, and an already expired key gives a negative count and true.
     */
    public static boolean isTokenExpiring(LocalDateTime accessKeyExpirationDate) {
        // minutes left until the access key expires (negative once expired)
        long difference = ChronoUnit.MINUTES.between(LocalDateTime.now(ZoneId.of(ZoneOffset.UTC.getId())),
                accessKeyExpirationDate);
        if (difference <= REFRESH_TOKEN_TIME) {
            return true;
        }
        return false;
    }

    public static JsonNode getAccessToken(String encodedValue, String refreshToken, String authHandlerEndpoint)
            throws Exception {
        String accessTokenEndpoint = authHandlerEndpoint + "/token";
        HTTPRequest httpRequest = new HTTPRequest(HTTPRequest.Method.POST, new URL(accessTokenEndpoint));
        httpRequest.setHeader("Authorization",
                new String[] { "Basic " + encodedValue });
        httpRequest.setHeader("Content-Type",
                new String[] { "application/x-www-form-urlencoded" });
        // The refresh token is URL-encoded so characters such as + or & cannot break the form
        // fields.
        httpRequest.setQuery("grant_type=refresh_token&refresh_token="
                + URLEncoder.encode(String.valueOf(refreshToken), "UTF-8"));

        HTTPResponse httpResponse = httpRequest.send();
        // A status other than 200 throws, which checkOrRenewSession turns into a logout.
        httpResponse.ensureStatusCode(200);

        String content = httpResponse.getContent();
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readTree(content);

    }

}
