package com.siemens.plm.webapp.config;

import com.siemens.plm.logger.IServiceLogConfig;
import com.siemens.plm.webapp.strategies.IConfigStrategy;

/**
 * IStartupConfig exposes all startup config that can vary per webapplication and affect the behaviour of the base code
 * 
 *
 */
public interface IStartupConfig {
   
    public String[] getPublicRoutes();
    public String[] getStaticPaths();
    public String[] getScopes();
    public String getConfigSetName();
    public String[] getConfigNames();
    public IConfigStrategy getConfigStrategy();
    public IConfigValidator getConfigValidator();
    public IServiceLogConfig getServiceLogConfig();
}
