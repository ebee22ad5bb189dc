package com.siemens.plm.sdk.serviceresiliency;

import com.siemens.plm.sdk.exceptions.ResiliencyException;

import io.vavr.CheckedFunction0;

import org.apache.http.HttpResponse;

public interface IServiceResiliency {

    /**
     * Gets the configured settings
     */
    public ServiceResiliencySettings getSettings();

    /**
     * Sets the custom settings
     */
    public void setSettings(ServiceResiliencySettings settings);
    
    /**
     * Sets up the various policies like retry, Circuit breaker etc. based on the configured settings
     */
    public void setupPolicies();
    
    /**
     * Sets the action for service resiliency
     */
    public void initializeResilientAction(CheckedFunction0<HttpResponse> action);

    /**
     * Executes the action with the configured policies
     */
    public HttpResponse execute() throws ResiliencyException;

}
