/*
 * Builds the shared startup objects a web app needs: configuration parameters, a request-scope
 * context and an application logger, either from an IStartupConfig alone or from objects passed
 * in. The one-argument constructor puts a ConfigProvider over the startup config's strategy into
 * BaseConfigParams and gives ServiceCustomLogger.getAppLogger a fresh RequestScopeContext.
 * initialize() must run before the parameters are used. It reads the required and optional values,
 * runs the optional validator, sets global log context when a log config is supplied, and logs one
 * info line. A missing required value surfaces as ParameterMissingException from initialize.
 */
package com.siemens.plm.webapp;

import com.siemens.plm.logger.IServiceLogConfig;
import com.siemens.plm.logger.IServiceLogger;
import com.siemens.plm.webapp.config.BaseConfigParams;
import com.siemens.plm.webapp.config.IConfigValidator;
import com.siemens.plm.webapp.config.IStartupConfig;
import com.siemens.plm.webapp.configprovider.ConfigProvider;
import com.siemens.plm.webapp.configprovider.IConfigProvider;
import com.siemens.plm.webapp.exceptions.ParameterMissingException;
import com.siemens.plm.webapp.logger.IRequestScopeContext;
import com.siemens.plm.webapp.logger.RequestScopeContext;
import com.siemens.plm.webapp.logger.ServiceCustomLogger;

/**
 * WebappEndpoint initialize base-configParams and service-logger from startup config
 *
 */
public class WebappEndpoint {

	private final  BaseConfigParams configParams;
	private final  IStartupConfig startupConfig;
	private final IServiceLogger serviceLogger;
	private final IRequestScopeContext requestScopeContext;
	
	/**
	 * No configuration is read here; the provider fetches only when read() calls its initialize.
	 */
	public WebappEndpoint(final IStartupConfig startupConfig) {
		this.startupConfig=startupConfig;
		IConfigProvider configProvider=new ConfigProvider(startupConfig.getConfigStrategy());
		this.configParams=new BaseConfigParams(configProvider);
    	this.requestScopeContext=new RequestScopeContext();
		// The logger gets the same context object that getRequestScopeContext returns.
		this.serviceLogger=ServiceCustomLogger.getAppLogger(requestScopeContext);

	}
	
	/**
	 * Takes ready-made collaborators; nothing is created and no configuration is read here.
	 */
	public WebappEndpoint(final IStartupConfig startupConfig, final BaseConfigParams configParams,
			final IServiceLogger serviceLogger, final IRequestScopeContext requestScopeContext) {
		this.startupConfig = startupConfig;
		this.configParams = configParams;
		this.requestScopeContext=requestScopeContext;
		this.serviceLogger=serviceLogger;
	}
	
	public void initialize() throws ParameterMissingException {
		// read comes first so the validator sees filled parameters; a missing required value
		// throws here and skips validation and logging.
		this.configParams.read(startupConfig.getConfigSetName(), startupConfig.getConfigNames());
		IConfigValidator configValidator = startupConfig.getConfigValidator();
		IServiceLogConfig serviceLogConfig = startupConfig.getServiceLogConfig();
		if(configValidator!=null) {
			configValidator.validate(this.configParams);
		}
		// Global log context is set only when a log config is supplied; BaseStartupConfig returns
		// null, so by default this step is skipped.
		if(serviceLogConfig!=null) {
			ServiceCustomLogger.setGlobalContextVariable(startupConfig.getServiceLogConfig());
		}
		serviceLogger.logInfo("WebappEndpoint initialized startup config", "");
		
	}
	/**
	 * @return the configParams
	 */
	public BaseConfigParams getConfigParams() {
		return configParams;
	}
	
	/**
	 * @return the startupConfig
	 */
	public IStartupConfig getStartupConfig() {
		return startupConfig;
	}
	/**
	 * @return the requestScopeContext
	 */
	public IRequestScopeContext getRequestScopeContext() {
		return requestScopeContext;
	}
	/**
	 * @return the serviceLogger
	 */
	public IServiceLogger getServiceLogger() {
		return serviceLogger;
	}

	
	
}
