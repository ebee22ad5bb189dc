package com.siemens.plm.webapp.config;

import com.siemens.plm.webapp.exceptions.ParameterMissingException;

/**
 * IConfigValidator validates the configParams read for missing mandatory config parameters.
 * Should thrown in case mandatory parameters missing, which would mean the application would not start.
 * 
 *
 */
public interface IConfigValidator {
	public void validate(BaseConfigParams configParams) throws ParameterMissingException;
}
