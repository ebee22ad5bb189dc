package com.siemens.plm.webapp.config;

import com.siemens.plm.logger.IServiceLogConfig;
import com.siemens.plm.webapp.strategies.EnvironmentConfigStrategy;
import com.siemens.plm.webapp.strategies.IConfigStrategy;

/**
 * BaseStartupConfig provides access to basic configuration details
 */
public class BaseStartupConfig implements IStartupConfig {

    // Default scopes
    protected static final String[] DEFAULT_SCOPES = {"email", "openid",
            "offline_access", "profile", "read:apikey", "sam_account"};

    /**
     * get all publicRoutes of the application
     * 
     * @return public routes of the applications
     * @see com.siemens.plm.webapp.config.IStartupConfig#getPublicRoutes()
     */
    @Override
    public String[] getPublicRoutes() {
        return new String[0];
    }

    /**
     * get all static path relative to built location
     * 
     * @return static paths
     * @see com.siemens.plm.webapp.config.IStartupConfig#getStaticPaths()
     */
    @Override
    public String[] getStaticPaths() {
        return new String[0];
    }

    /**
     * get scopes used by the application
     * @return scopes
     * @see com.siemens.plm.webapp.config.IStartupConfig#getScopes()
     */
    @Override
    public String[] getScopes() {
        return DEFAULT_SCOPES;
    }

    /**
     * get config set names used by the application, if a secrets strategy is used
     * @return  config set name
     * @see com.siemens.plm.webapp.config.IStartupConfig#getConfigSetName()
     */
    @Override
    public String getConfigSetName() {
        return null;
    }

    /**
     * get config names used by the web-application, if any other config needs to be fetched
     * @return config names
     * @see com.siemens.plm.webapp.config.IStartupConfig#getConfigNames()
     */
    @Override
    public String[] getConfigNames() {
        return new String[0];
    }

    /**
     * get config strategy used by the web-application e.g. Environment / secrets
     * @return strategy used
     * @see com.siemens.plm.webapp.config.IStartupConfig#getConfigStrategy()
     */
    @Override
    public IConfigStrategy getConfigStrategy() {
    	return new EnvironmentConfigStrategy();
    }

    /**
     * get validator used by the web-application for validating the read config e.g. verify any missing/ incorrect config value
     * @return config validator used
     * @see com.siemens.plm.webapp.config.IStartupConfig#getConfigValidator()
     */
    @Override
    public IConfigValidator getConfigValidator() {
        return null;
    }

    /**
     * get serviceLogConfig used by the webapplication logger, set global level config attribute e.g. appName or level
     * @return serviceLogConfig used by the web-application logger
     * @see com.siemens.plm.webapp.config.IStartupConfig#getServiceLogConfig()
     */
    @Override
    public IServiceLogConfig getServiceLogConfig() {
        return null;
    }

    /**
     * Returns the default scopes
     *
     * @return An array of default scopes
     */
    public static String[] getDefaultScopes() {
        return DEFAULT_SCOPES;
    }
}
