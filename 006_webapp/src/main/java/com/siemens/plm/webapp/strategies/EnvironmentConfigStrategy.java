package com.siemens.plm.webapp.strategies;

import java.util.HashMap;
import java.util.Map;

/**
 * EnvironmentConfigStrategy reads the configuration from the environment variables;
 * values set through setConfig take precedence over the environment.
 */
public class EnvironmentConfigStrategy implements IConfigStrategy {

    private final Map<String, Object> configurations = new HashMap<>();

    @Override
    public void fetchConfiguration(String url) {
        System.getenv().forEach(configurations::putIfAbsent);
    }

    @Override
    public Object getConfig(String key) {
        return configurations.get(key);
    }

    @Override
    public void setConfig(String key, Object value) {
        configurations.put(key, value);
    }
}
