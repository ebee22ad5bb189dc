/*
 * Fetches configuration text from a config server on a separate thread. The constructor builds the
 * URL from the configured or default server plus N, V and P query parameters, then starts the
 * thread. run looks up a DataSender for that URL and stores the server's reply, which getResults
 * returns. Until run finishes, getResults yields null, so callers must wait, for example with
 * join.
 */
package com.siemens.plm.bitools.analytics.sdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConfigLoader extends Thread {

  private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");
  private String result = null;
  private String url = null;

  /**
   * Shared override for the server address; it affects only loaders constructed after
   * setConfigurator is called.
   */
  private static String configURL = null;

  ConfigLoader(String product, String version, String platform) {
    url = DataSenderMapper.findServerUrl(configURL, ClientConstants.ENV_VAR_CONFIGURATOR, null,
            "https://cfg-a.example/configserver/",
            "https://cfg-b.example/configserver/",
            "https://cfg-c.example/configserver/");
    // Each value is passed through GeneralUtil.encodeReserved before joining, giving
    // ?N=<product>&V=<version>&P=<platform>.
    url += "?N=" + GeneralUtil.encodeReserved(product) +
            "&V=" + GeneralUtil.encodeReserved(version) + "&P=" +
            GeneralUtil.encodeReserved(platform);

    try {
      // The thread starts inside the constructor, so run may begin before construction returns.
      start();
    } catch (IllegalThreadStateException e) {
      LOGGER.error("Cannot start data queue manager thread" + e);
    }
  }

  static void setConfigurator(String url) {
    configURL = url;
  }

  String getResults() {
    return result;
  }

  static String getConfigURL() {
    String url = DataSenderMapper.findServerUrl(configURL, ClientConstants.ENV_VAR_CONFIGURATOR, null,
            "https://cfg-a.example/configserver/",
            "https://cfg-b.example/configserver/",
            "https://cfg-c.example/configserver/");
    return url;
  }

  @Override
  public final void run() {
    LOGGER.info("Inside configuration loader. Config URL = " + url);
    DataSender sender = DataSenderMapper.findDataSender(url, null);
    // result is written on the loader thread without synchronization; another thread reads it
    // reliably only after join.
    result = sender.getFromServer();
    LOGGER.debug("Done retrieving configuration from config server");
  }
}
