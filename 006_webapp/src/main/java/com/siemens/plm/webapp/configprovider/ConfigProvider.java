/*
 * Forwards every configuration call unchanged to the IConfigStrategy it holds. initialize passes
 * the config-set name to the strategy's fetchConfiguration, and BaseConfigParams.read calls it
 * before any getConfig. Replacing the strategy with setConfigStrategy affects only later calls.
 */
package com.siemens.plm.webapp.configprovider;

import com.siemens.plm.webapp.strategies.IConfigStrategy;

public class ConfigProvider implements IConfigProvider {

    private IConfigStrategy configStrategy;

    public ConfigProvider(IConfigStrategy configStrategy) {
        this.configStrategy = configStrategy;
    }

    @Override
    public void initialize(String configSetName) {
    	this.configStrategy.fetchConfiguration(configSetName);
    }

    @Override
    public Object getConfig(String key) {
        return this.configStrategy.getConfig(key);
    }

    @Override
    public void setConfig(String key, Object value) {
    	this.configStrategy.setConfig(key, value);
    }

    @Override
    public IConfigStrategy getConfigStrategy() {
        return this.configStrategy;
    }

    @Override
    public void setConfigStrategy(IConfigStrategy configStrategy) {
        this.configStrategy = configStrategy;
    }
}
