/*
 * Contract for a configuration source backed by a replaceable strategy: initialize with a set
 * name, then get or set values by key.
 */
package com.siemens.plm.webapp.configprovider;

import com.siemens.plm.webapp.strategies.IConfigStrategy;

public interface IConfigProvider {

    void initialize(String configSetName);
    Object getConfig(String key);
    void setConfig(String key, Object value);
    IConfigStrategy getConfigStrategy();
    void setConfigStrategy(IConfigStrategy configStrategy);

}
