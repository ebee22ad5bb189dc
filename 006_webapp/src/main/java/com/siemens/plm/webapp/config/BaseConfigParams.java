/*
 * Collects configuration values from an IConfigProvider into an in-memory map keyed by parameter
 * name, which the handlers later query with getValue. read must run first. It initialises the
 * provider with the config-set name and requires AUTH_HANDLER_ENDPOINT, CALLBACK_URL, CLIENT_ID
 * and CLIENT_SECRET. It then derives ACCESS_KEY_ENDPOINT, copies six optional keys only when they
 * are non-blank, and last copies any extra names the caller lists. Before read, or for an absent
 * optional key, getValue returns null.
 */
package com.siemens.plm.webapp.config;

import com.siemens.plm.webapp.configprovider.IConfigProvider;
import com.siemens.plm.webapp.exceptions.ParameterMissingException;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for reading the configuration parameters from the
 * configProvider. It should be used by the WebappEndpoint.
 * 
 *
 */
public class BaseConfigParams {

    /**
     * Fixed keys hold trimmed strings, and extra keys hold whatever object the provider returns; a
     * repeated read overwrites entries but never removes one.
     */
    private final Map<String, Object> configurations = new HashMap<>();

    /**
     * One %s placeholder, filled with the parameter name by getAndValidateConfig.
     */
    private static final String MISSING_CONFIG_PARAM = "The configuration parameter %s  is missing.";
    private final IConfigProvider configProvider;

    public BaseConfigParams(IConfigProvider configProvider) {
        this.configProvider = configProvider;
    }

    /**
     * Reads the configuration parameters from the configProvider and stores them
     * in the configurations map.
     *
     * @throws ParameterMissingException
     * @params configSetName name set used to fetch the config parameters, can be null if not used
     * @params configNames name of configs used to fetch the config parameters, can be null if not used
     *
     */
    public void read(String configSetName, String[] configNames) throws ParameterMissingException {

        // Read configParams the configProvider using configSetName
        configProvider.initialize(configSetName);

        String authHandlerEndpoint = getAndValidateConfig("AUTH_HANDLER_ENDPOINT");
        // The slash is added so that the concatenation below forms a path: an endpoint "abc"
        // becomes "abc/", and the access key endpoint becomes "abc/sam/getAccessKey".
        if (!authHandlerEndpoint.endsWith("/")) {
            authHandlerEndpoint += "/";
        }
        // The value with the slash is stored, so both handlers use it as the issuer.
        configurations.put("AUTH_HANDLER_ENDPOINT", authHandlerEndpoint);
        String accessKeyEndpoint = authHandlerEndpoint + "sam/getAccessKey";
        configurations.put("ACCESS_KEY_ENDPOINT", accessKeyEndpoint);

        String callbackUrl = getAndValidateConfig("CALLBACK_URL");
        configurations.put("CALLBACK_URL", callbackUrl);
        String clientId = getAndValidateConfig("CLIENT_ID");
        configurations.put("CLIENT_ID", clientId);
        String clientSecret = getAndValidateConfig("CLIENT_SECRET");
        configurations.put("CLIENT_SECRET", clientSecret);

        // Optional values that are null or whitespace-only are left out entirely, so getValue
        // returns null rather than a blank; stored values are trimmed. The cast expects a String
        // from the provider.
        String accessKeyId = (String) this.configProvider.getConfig("ACCESS_KEY_ID");
        if (accessKeyId != null && !accessKeyId.trim().isEmpty()) {
            accessKeyId = accessKeyId.trim();
            configurations.put("ACCESS_KEY_ID", accessKeyId);
        }

        String secretAccessKey = (String) this.configProvider.getConfig("SECRET_ACCESS_KEY");
        if (secretAccessKey != null && !secretAccessKey.trim().isEmpty()) {
            secretAccessKey = secretAccessKey.trim();
            configurations.put("SECRET_ACCESS_KEY", secretAccessKey);
        }

        String postLogoutURL = (String) this.configProvider.getConfig("POST_LOGOUT_URL");
        if (postLogoutURL != null && !postLogoutURL.trim().isEmpty()) {
            postLogoutURL = postLogoutURL.trim();
            configurations.put("POST_LOGOUT_URL", postLogoutURL);
        }

        String tokenRevocationRequest = (String) this.configProvider.getConfig("TOKEN_REVOCATION_REQUEST");
        if (tokenRevocationRequest != null && !tokenRevocationRequest.trim().isEmpty()) {
            tokenRevocationRequest = tokenRevocationRequest.trim();
            configurations.put("TOKEN_REVOCATION_REQUEST", tokenRevocationRequest);
        }

        String logoutHandlerEndpoint = (String) this.configProvider.getConfig("LOGOUT_HANDLER_ENDPOINT");
        if (logoutHandlerEndpoint != null && !logoutHandlerEndpoint.trim().isEmpty()) {
            logoutHandlerEndpoint = logoutHandlerEndpoint.trim();
            configurations.put("LOGOUT_HANDLER_ENDPOINT", logoutHandlerEndpoint);
        }

        String appLogoutUrl = (String) this.configProvider.getConfig("APP_LOGOUT_URL");
        if (appLogoutUrl != null && !appLogoutUrl.trim().isEmpty()) {
            appLogoutUrl = appLogoutUrl.trim();
            configurations.put("APP_LOGOUT_URL", appLogoutUrl);
        }

        // Extra names are stored untrimmed and unchecked. A null value is skipped, and a name that
        // repeats a fixed key overwrites it. A null or empty array adds nothing.
        if (configNames != null && configNames.length > 0) {
            for (String key : configNames) {
                Object value = this.configProvider.getConfig(key);
                if (value != null) {
                    configurations.put(key, value);
                }
            }
        }
    }

    /**
     * Trims the value and throws for null or whitespace-only input: "  " fails, while " id "
     * returns "id".
     */
    public String getAndValidateConfig(String configParam) throws ParameterMissingException {
        String configParamValue = (String) this.configProvider.getConfig(configParam);
        if (configParamValue == null || configParamValue.trim().isEmpty()) {
            throw new ParameterMissingException(String.format(MISSING_CONFIG_PARAM, configParam));
        }
        return configParamValue.trim();
    }

    /**
     * Reads only the map filled by read, never the provider.
     */
    public Object getValue(String key){
        return configurations.get(key);
    }

}
