/*
 * Chooses where analytics data goes and which sender carries it. findServerUrl walks a fixed
 * priority list: the caller's value, an environment variable, a persisted value, then a
 * development, internal or external default. It records the winning rule in the shared DebugInfo
 * singleton. findDataSender then maps the chosen URL's scheme to a sender object. The static flags
 * set by useInternal and useDevelopmentServer are shared by all callers, and they must be set
 * before findServerUrl runs to change its fallback.
 */
package com.siemens.plm.bitools.analytics.sdk;

class DataSenderMapper
{
    private static boolean isInternal = false;
    private static boolean isDevelopment = false;

    /**
     * Returns the variable's value with surrounding whitespace trimmed, or null when the name is
     * null or empty or the variable is unset; a variable holding only blanks yields an empty
     * string.
     */
    static String getEnvVar(String varName)
    {
        String retval = null;

        if ((varName != null) && (!varName.isEmpty()))
        {
            retval = System.getenv(varName);
            if (retval != null)
                retval = retval.trim();
        }

        return retval;
    }

    /**
     * Each stage is tried only when every earlier one gave null or empty, so an empty passed
     * string falls through to the environment. Development is checked before internal, so with
     * both flags on the dev value wins. Example: passed empty, env var unset and persist "x" gives
     * "x" with rule 3.
     */
    static String findServerUrl(String passed, String envVar, String persist, String external, String internal,
            String dev)
    {
        int rule = 0;
        String retval = passed;

        // Use passed parameter
        if ((passed != null) && (!passed.isEmpty()))
        {
            rule = DebugInfo.RULE_APPLICATION;
        }
        else
        {
            // Use environment variable
            retval = getEnvVar(envVar);
            if ((retval != null) && (!retval.isEmpty()))
            {
                rule = DebugInfo.RULE_ENV_VAR;
            }
            else
            {
                // Use persisted endpoint
                if ((persist != null) && (!persist.isEmpty()))
                {
                    rule = DebugInfo.RULE_CONFIG;
                    retval = persist;
                }
                else
                {
                    if (isDevelopment)
                    {
                        // Use hardcoded development gateway
                        rule = DebugInfo.RULE_DEVELOPMENT;
                        retval = dev;
                    }
                    else
                    {
                        if (isInternal)
                        {
                            rule = DebugInfo.RULE_INTERNAL;
                            retval = internal;
                        }
                        else
                        {
                            // Use hardcoded external gateway
                            // This is the fall out
                            rule = DebugInfo.RULE_EXTERNAL;
                            retval = external;
                        }
                    }
                }
            }
        }

        // Written on every call, overwriting whatever rule an earlier call stored.
        DebugInfo.getInstance().serverRule = rule;
        return retval;
    }

    static DataSender findDataSender(String serverUrl, DataSender testSender)
    {
        DataSender retval = null;

        // A null URL, which the fallback returns when the chosen default argument is itself null,
        // maps to a sender that discards data.
        if (serverUrl == null)
        {
            retval = new NullDataSender();
        }
        else
        {
            String lcUrl = serverUrl.toLowerCase();
            if (lcUrl.startsWith("file://"))
            {
                // Direct data to file
                retval = new FileDataSender(serverUrl);
            }
            else if (lcUrl.startsWith("null://"))
            {
                // Create null object to discard data
                retval = new NullDataSender();
            }
            else if (lcUrl.startsWith("http://"))
            {
                retval = new NullDataSender();
            }
            else if (lcUrl.startsWith("test://"))
            {
                // Use the supplied test sender, if any
                if (testSender != null)
                    retval = testSender;
                else
                    retval = new NullDataSender();
            }
            else
            {
                // Everything else defaults to HTTPS data sender
                retval = new HttpDataSender(serverUrl);
            }
        }

        return retval;
    }

    static final void useInternal(boolean b)
    {
        isInternal = b;
    }

    static final void useDevelopmentServer(boolean b)
    {
        isDevelopment = b;
    }
}
