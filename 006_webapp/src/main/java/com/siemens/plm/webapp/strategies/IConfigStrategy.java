/*
 * Contract for fetching configuration from a URL, then reading and writing keyed values.
 */
package com.siemens.plm.webapp.strategies;

public interface IConfigStrategy {

    public void fetchConfiguration(String url);

    public Object getConfig(String key);

    public void setConfig(String key, Object value);
}
