/*
 * Keeps a process-wide override for the gateway URL and resolves the URL in order: the override,
 * then the SAN_GATEWAY environment variable, then a built-in default that only getURL applies. The
 * preset methods install one of the fixed test, local or placeholder URLs, and reset removes the
 * override.
 */
package com.siemens.plm.bitools.analytics.sdk;

class Gateway
{
    /**
     * Null means no override, so lookups fall through to the environment.
     */
    private static String gatewayURL = null;

    static final String GATEWAY_TEST = "https://gateway-test.example/sangateway/";
    static final String GATEWAY_TEST_SSL = "https://gateway-test.example/sangateway/";
    static final String GATEWAY_LOCAL = "http://localhost:8080/";
    static final String GATEWAY_NONE = "http://none:666/";

    /**
     * Returns the the HTTPS destination Gateway URL API
     * Following priority is given to finding the destination URL :
     * 1. URL set by setURL
     * 2. Environment Variable
     * 3. Default gateway URL
     *
     * @return  Gateway API destination
     */
    static synchronized String getURL()
    {
        String out = null;

        // An override is returned as it is, without the trimming that SAN_GATEWAY gets.
        if (gatewayURL != null)
            return gatewayURL;

        out = getURLNoDefault();
        if (out == null)
            out = ClientConstants.DEFAULT_GATEWAY;

        return out;
    }

    /**
     * Returns the the HTTPS destination Gateway URL API
     * Following priority is given to finding the destination URL :
     * 1. URL set by setURL
     * 2. Environment Variable
     * 3. Null if nothing was found
     *
     * @return  Gateway API destination
     */
    static synchronized String getURLNoDefault()
    {
        String out = null;

        if (gatewayURL != null)
            return gatewayURL;

        // A gateway URL is defined in the SAN_GATEWAY environment variable
        out = System.getenv(ClientConstants.ENV_VAR_GATEWAY);
        // The value is trimmed and a blank one is treated as unset, so SAN_GATEWAY set to spaces
        // gives null.
        if (out != null)
            out = out.trim();
        if (out == null || out.isEmpty())
            out = null;

        return out;
    }

    /**
     * Sets the gateway URL
     *
     * @param url    The URL need to set at gateway
     *
     */
    static synchronized void setURL(String url)
    {
        // Passing null has the same effect as reset.
        gatewayURL = url;
    }

    //Set the URL to the Gateway Test Instance
    static void setTestURL()
    {
        gatewayURL = GATEWAY_TEST;
    }

    //Set the URL to the Gateway Test Instance for SSL
    static void setTestURLSSL()
    {
        gatewayURL = GATEWAY_TEST_SSL;
    }

    //Set the URL to a Local Instance - Testing
    static void setLocalURL()
    {
        gatewayURL = GATEWAY_LOCAL;
    }

    //Set the URL to a placeholder host
    static void setNoneURL()
    {
        gatewayURL = GATEWAY_NONE;
    }

    //Clear any URL
    static void reset()
    {
        gatewayURL = null;
    }
}
