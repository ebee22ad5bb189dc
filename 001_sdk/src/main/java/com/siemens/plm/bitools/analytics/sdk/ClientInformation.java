/*
 * Gathers a snapshot of the client machine's environment into a sorted string map and keeps it in
 * step with persistent storage. The constructor first reads a day-number stamp stored under
 * LastClientQuery. Only when no stamp exists, or more than seven days have passed, does it collect
 * OS, locale, timezone and JVM memory data. On Windows it also adds the build number, monitors,
 * computer system, processor, disk drive and video card data through WMI queries. A caller then
 * uses hasChanged to compare the collected values with stored ones, and persistClientInformation
 * to write them back. hasChanged also sets the hasOnCloud flag, which persistClientInformation
 * uses to remove the OnCloud entry.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.apache.commons.exec.OS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ClientInformation {
  private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");
  /**
   * Builds the script for each WMI query and runs it; every Windows fetch method below uses this
   * one instance.
   */
  WMIScriptRunner wmiRunner = new WMIScriptRunner();
  /**
   * Collected key/value pairs. TreeMap keeps keys sorted, so hasChanged, persistClientInformation
   * and showDebugInfo all walk them in key order. Per-device keys are dotted, such as
   * "Processors.Processor1 <key>".
   */
  private Map<String, String> ceDataMap = new TreeMap<>();
  /**
   * Set only when the constructor ran a full collection; while it is false, hasChanged skips the
   * value comparison.
   */
  boolean newDataFetched = false;
  /**
   * Set by hasChanged when storage holds a string OnCloud value, and cleared by
   * persistClientInformation after it removes that value.
   */
  boolean hasOnCloud = false;

  /**
   * Selects which WMI class and field set createWMIQueryInfo prepares.
   */
  private enum WMIQueryCategory {
    WMIQUERY_OS, WMIQUERY_COMPUTER_SYSTEM, WMIQUERY_PROCESSOR, WMIQUERY_DISK_DRIVE, WMIQUERY_VIDEO_CONTROLLER
  }

  /**
   * Collection runs only when loadClientQueryTimestamp reports a stale or missing stamp; otherwise
   * the map stays empty and newDataFetched stays false.
   */
  ClientInformation() {
    if (loadClientQueryTimestamp()) {
      fetchOSInfo();
      fetchJvmMemoryInfo();
      // Build number, screen and WMI data are gathered only on Windows; other systems get just OS
      // and JVM data.
      if (OS.isFamilyWindows()) {
        fetchWindowsBuildNumber();
        fetchMonitorInfo();
        fetchComputerSystemInfo();
        fetchProcessorInfo();
        fetchDiskDriveInfo();
        fetchVideoCardInfo();
      }
      newDataFetched = true;
    }
  }

  /**
   * Returns true when client data should be collected again, and in that case stores today's day
   * number as the new stamp. Example: stamp 19000 and today 19008 differ by 8 > 7, so the result
   * is true; today 19007 differs by 7 and is not stale. Any exception, or storage that cannot be
   * opened, yields false.
   */
  private boolean loadClientQueryTimestamp() {
    boolean isOld = false;
    EventData data;
    try {
      PersistentStorage ps = new PersistentStorage();
      if (ps.openAlt(true)) {
        PersistentStorage.ClientView cv = ps.getClientView();
        data = cv.getValue(ClientConstants.SAN_CLIENT_LAST_CLIENT_QUERY);
        // A missing value or a non-numeric one counts as 0, which is treated as never queried.
        long stamp = (data != null && data.getDataType() == EventDataType.EVNT_DATA_TYPE_NUM) ? (long) data.getNumData() : 0;
        // Dividing the seconds value by 86400 seconds per day gives a whole day count, so the
        // stamp compares days, not times.
        long today = GeneralUtil.currentTimeSeconds() / ClientConstants.ONE_DAY_IN_SECONDS;
        if (stamp == 0) {
          isOld = true;
        } else {
          LOGGER.debug(MessageFormat.format("Comparing client query time stamps. Last stamp: {0}, today: {1}", stamp, today));
          if (today - stamp > ClientConstants.SAN_CLIENT_QUERY_EXPIRATION_DAYS) {
            isOld = true;
          }
        }
        if (isOld) {
          cv.setValue(ClientConstants.SAN_CLIENT_LAST_CLIENT_QUERY, new EventData(today));
        }
        // The flag passed to close is true only when a new stamp was set on the view.
        ps.close(isOld);
      } else {
        LOGGER.trace("Could not open PS timestamp file");
      }
    } catch (Exception e) {
      LOGGER.warn("Failed to get last client query timestamp. ", e);
    }
    return isOld;
  }

  /**
   * Returns true as soon as one collected value fails the stored-value check, or when storage
   * holds a string OnCloud value. With no fresh data the loop is skipped and only the OnCloud
   * check decides. An early return from the loop skips the OnCloud check, so hasOnCloud is not set
   * in that case.
   */
  boolean hasChanged(PersistentStorage ps) {
    if (newDataFetched) {
      PersistentStorage.ClientView view = ps.getClientView();
      for (Map.Entry<String, String> entry : ceDataMap.entrySet()) {
        if (!view.verifyValue(entry.getKey(), entry.getValue())) {
          return true;
        }
      }
    }
    PersistentStorage.ClientView cv = ps.getClientView();
    EventData data = cv.getValue("OnCloud");
    if (data != null && data.getDataType() == EventDataType.EVNT_DATA_TYPE_STR) {
      LOGGER.debug("Check if changed: found OnCloud");
      hasOnCloud = true;
      return true;
    }
    return false;
  }

  /**
   * On Linux, /etc/os-release overrides the JVM-reported values. NAME= sets the name, and
   * VERSION_ID= beats VERSION= whatever the line order. Example: VERSION="22.04 LTS" plus
   * VERSION_ID="22.04" gives OsVersion 22.04.
   */
  private void fetchOSInfo() {
    String osName = fetchOsName();
    String osArch = fetchOsArch();
    String osVersion = GeneralUtil.getSystemProperty("os.version");
    String osLocale = getSystemDefaultLocale();
    // Pattern XXX prints the ISO offset, so an offset of five and a half hours gives UTC+05:30 and
    // a zero offset gives UTCZ.
    String timezone = "UTC" + new SimpleDateFormat("XXX").format(new Date());

    if ("Linux".equals(osName)) {
      try {
        File info = new File("/etc/os-release");
        Scanner fileReader = new Scanner(info);
        String osVersionID = "";
        boolean versionidfound = false;
        while (fileReader.hasNextLine()) {
          String s = fileReader.nextLine();
          if (s.startsWith("NAME=")) {
            // substring(5) drops the NAME= prefix, and the surrounding quotes are stripped.
            osName = s.substring(5).trim().replace("\"", "");
          } else if (s.startsWith("VERSION_ID=")) {
            osVersionID = s.substring(11).trim().replace("\"", "");
            versionidfound = true;
          } else if (s.startsWith("VERSION=")) {
            osVersion = s.substring(8).trim().replace("\"", "");
          }
        }
        fileReader.close();
        // Applied after the loop so VERSION_ID wins even when VERSION appears later in the file.
        if (versionidfound) {
          osVersion = osVersionID;
        }
      } catch (IOException e) {
        LOGGER.debug("Cannot read from /etc/os-version: " + e.getMessage());
      }
    }
    ceDataMap.put("OsName", osName);
    ceDataMap.put("OsVersion", osVersion);
    ceDataMap.put("OsLocale", osLocale);
    ceDataMap.put("OsArch", osArch);
    ceDataMap.put("TZ", timezone);
    // Always Unknown here; persistClientInformation writes it only when no stored value exists
    // yet.
    ceDataMap.put("Virtual", "Unknown");
  }

  private String fetchOsArch() {
    String val = GeneralUtil.getSystemProperty("os.arch");
    // A null property or any value containing 64, such as amd64, maps to x86_64; every other value
    // maps to x86.
    return (val == null || val.contains("64")) ? "x86_64" : "x86";
  }

  private String fetchOsName() {
    String val = GeneralUtil.getSystemProperty("os.name");
    if (val == null) {
      return "Unknown";
    }
    // Names like "Windows 10" collapse to "Windows"; other names pass through unchanged.
    return val.startsWith("Windows") ? "Windows" : val;
  }

  /**
   * Skipped in headless mode, where AWT screen calls would throw HeadlessException. Device entries
   * use keys like "Monitors.Monitor1 Resolution" with values like "1920 x 1080". An exception
   * stops the loop but keeps the entries already written.
   */
  private void fetchMonitorInfo() {
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }
    try {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      StringBuilder sb = new StringBuilder();
      sb.append(screenSize.width);
      sb.append(" x ");
      sb.append(screenSize.height);

      ceDataMap.put("Primary Monitor Resolution", sb.toString());
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] devices = ge.getScreenDevices();
      int monitorCnt = devices.length;
      ceDataMap.put("Number of Monitors", Integer.toString(monitorCnt));

      for (int i = 0; i < monitorCnt; i++) {
        StringBuilder keySb = new StringBuilder();
        keySb.append("Monitors");
        keySb.append(".");
        keySb.append("Monitor");
        keySb.append(i + 1);
        keySb.append(" ");
        keySb.append("Resolution");
        DisplayMode dm = devices[i].getDisplayMode();
        StringBuilder resSb = new StringBuilder();
        resSb.append(dm.getWidth());
        resSb.append(" x ");
        resSb.append(dm.getHeight());
        ceDataMap.put(keySb.toString(), resSb.toString());
      }
    } catch (Exception e) {
      LOGGER.debug("Fetch Monitor/Display info got an error.", e);
    }
  }

  /**
   * Maps a category to a WMI class name and an ordered field map from WMI property name to
   * WMIFieldInfo; LinkedHashMap keeps the fields in the order they are put.
   */
  private WMIQueryInfo createWMIQueryInfo(WMIQueryCategory wmiCategory) {
    String wmiClass = null;
    List<String> filterList = null;
    Map<String, WMIFieldInfo> fieldInfoMap = new LinkedHashMap<String, WMIFieldInfo>();

    switch (wmiCategory) {
      case WMIQUERY_OS:
        // filterList is still null here, so the build number field receives a null list.
        fieldInfoMap.put("BuildNumber", new WMIFieldInfo(false, "OsBuildNumber", filterList));
        wmiClass = "Win32_OperatingSystem";
        break;
      case WMIQUERY_COMPUTER_SYSTEM:
        fieldInfoMap.put("NumberOfProcessors", new WMIFieldInfo(false, "Number of Processors"));
        fieldInfoMap.put("NumberOfLogicalProcessors", new WMIFieldInfo(false, "Number of Logical Processors"));
        fieldInfoMap.put("TotalPhysicalMemory", new WMIFieldInfo(true, "Physical Memory"));
        wmiClass = "Win32_ComputerSystem";
        break;
      case WMIQUERY_PROCESSOR:
        fieldInfoMap.put("Manufacturer", new WMIFieldInfo(false, "Manufacturer"));
        fieldInfoMap.put("Name", new WMIFieldInfo(false, "Name"));
        fieldInfoMap.put("Description", new WMIFieldInfo(false, "Description"));
        fieldInfoMap.put("NumberOfCores", new WMIFieldInfo(false, "Number of Cores"));
        wmiClass = "Win32_Processor";
        break;
      case WMIQUERY_DISK_DRIVE:
        fieldInfoMap.put("Model", new WMIFieldInfo(false, "Model"));
        fieldInfoMap.put("Size", new WMIFieldInfo(true, "Size"));
        // The list is created after Model and Size, so only the MediaType field receives it.
        filterList = new ArrayList<String>();
        filterList.add("Removable Media");
        fieldInfoMap.put("MediaType", new WMIFieldInfo(false, "Media Type", filterList));
        wmiClass = "Win32_DiskDrive";
        break;
      case WMIQUERY_VIDEO_CONTROLLER:
        filterList = new ArrayList<String>();
        filterList.add("VNC Mirror Driver");
        fieldInfoMap.put("Name", new WMIFieldInfo(false, "Name", filterList));
        fieldInfoMap.put("DriverVersion", new WMIFieldInfo(false, "Driver Version"));
        wmiClass = "Win32_VideoController";
        break;
    }
    if (wmiClass != null) {
      return new WMIQueryInfo(wmiClass, fieldInfoMap);
    }
    return null;
  }

  /**
   * Copies each validated item's entries into the map without a prefix, so if several items are
   * returned, later ones overwrite earlier ones under the same key.
   */
  private void fetchWindowsBuildNumber() {
    String osData;
    WMIQueryInfo wmiOSInfo = createWMIQueryInfo(WMIQueryCategory.WMIQUERY_OS);

    try {
      osData = wmiRunner.executeWMIQuery(wmiRunner.createVBScript(wmiOSInfo));
      if (osData != null && wmiOSInfo != null) {
        List<Map<String, String>> validItems = wmiOSInfo.validateItems(osData);
        for (int i = 0; i < validItems.size(); i++) {
          Map<String, String> itemMap = validItems.get(i);
          for (Map.Entry<String, String> entry : itemMap.entrySet()) {
            ceDataMap.put(entry.getKey(), entry.getValue());
          }
        }
      }
    } catch (Exception e) {
      LOGGER.debug("Fetch Computer system info got an error.", e);
    }
  }

  /**
   * Same flow as fetchWindowsBuildNumber for Win32_ComputerSystem; entries are also stored
   * unprefixed.
   */
  private void fetchComputerSystemInfo() {
    String compSysData;
    WMIQueryInfo wmiCompSysInfo = createWMIQueryInfo(WMIQueryCategory.WMIQUERY_COMPUTER_SYSTEM);

    try {
      compSysData = wmiRunner.executeWMIQuery(wmiRunner.createVBScript(wmiCompSysInfo));
      if (compSysData != null && wmiCompSysInfo != null) {
        List<Map<String, String>> validItems = wmiCompSysInfo.validateItems(compSysData);
        for (int i = 0; i < validItems.size(); i++) {
          Map<String, String> itemMap = validItems.get(i);
          for (Map.Entry<String, String> entry : itemMap.entrySet()) {
            ceDataMap.put(entry.getKey(), entry.getValue());
          }
        }
      }
    } catch (Exception e) {
      LOGGER.debug("Fetch Computer system info got error.", e);
    }
  }

  /**
   * Validated item i gets the prefix "Processors.Processor" + (i + 1) + a space, numbering from 1.
   * For example, the second item's entries land under "Processors.Processor2 <key>". An empty
   * result adds nothing.
   */
  private void fetchProcessorInfo() {
    String processorData = null;
    WMIQueryInfo wmiProcessorInfo = createWMIQueryInfo(WMIQueryCategory.WMIQUERY_PROCESSOR);

    try {
      processorData = wmiRunner.executeWMIQuery(wmiRunner.createVBScript(wmiProcessorInfo));
      if (processorData != null && wmiProcessorInfo != null) {
        List<Map<String, String>> validItems = wmiProcessorInfo.validateItems(processorData);
        int itemCount = validItems.size();
        if (itemCount > 0) {
          StringBuilder sb = new StringBuilder();
          sb.append("Processors");
          sb.append(".");
          sb.append("Processor");
          String mainTag = sb.toString();
          for (int i = 0; i < itemCount; i++) {
            String subTag = mainTag + (i + 1) + " ";
            Map<String, String> itemMap = validItems.get(i);
            for (Map.Entry<String, String> entry : itemMap.entrySet()) {
              ceDataMap.put(subTag + entry.getKey(), entry.getValue());
            }
          }
        }
      }
    } catch (Exception e) {
      LOGGER.debug("Fetch Processor info got error", e);
    }
  }

  /**
   * Same 1-based numbering as fetchProcessorInfo, with the prefix "Disk Drives.Disk Drive".
   */
  private void fetchDiskDriveInfo() {
    String diskDriveData = null;
    WMIQueryInfo wmiDiskDriveInfo = createWMIQueryInfo(WMIQueryCategory.WMIQUERY_DISK_DRIVE);

    try {
      diskDriveData = wmiRunner.executeWMIQuery(wmiRunner.createVBScript(wmiDiskDriveInfo));
      if (diskDriveData != null && wmiDiskDriveInfo != null) {
        List<Map<String, String>> validItems = wmiDiskDriveInfo.validateItems(diskDriveData);
        int itemCount = validItems.size();
        if (itemCount > 0) {
          StringBuilder sb = new StringBuilder();
          sb.append("Disk Drives");
          sb.append(".");
          sb.append("Disk Drive");
          String mainTag = sb.toString();
          for (int i = 0; i < itemCount; i++) {
            String subTag = mainTag + (i + 1) + " ";
            Map<String, String> itemMap = validItems.get(i);
            for (Map.Entry<String, String> entry : itemMap.entrySet()) {
              ceDataMap.put(subTag + entry.getKey(), entry.getValue());
            }
          }
        }
      }
    } catch (Exception e) {
      LOGGER.debug("Fetch disk drive info got error", e);
    }
  }

  /**
   * Same 1-based numbering as fetchProcessorInfo, with the prefix "Video Cards.Video Card".
   */
  private void fetchVideoCardInfo() {
    String videoCardData = null;
    WMIQueryInfo wmiVideoControllerInfo = createWMIQueryInfo(WMIQueryCategory.WMIQUERY_VIDEO_CONTROLLER);
    try {
      videoCardData = wmiRunner.executeWMIQuery(wmiRunner.createVBScript(wmiVideoControllerInfo));
      if (videoCardData != null && wmiVideoControllerInfo != null) {
        List<Map<String, String>> validItems = wmiVideoControllerInfo.validateItems(videoCardData);
        int itemCount = validItems.size();
        if (itemCount > 0) {
          StringBuilder sb = new StringBuilder();
          sb.append("Video Cards");
          sb.append(".");
          sb.append("Video Card");
          String mainTag = sb.toString();
          for (int i = 0; i < itemCount; i++) {
            String subTag = mainTag + (i + 1) + " ";
            Map<String, String> itemMap = validItems.get(i);
            for (Map.Entry<String, String> entry : itemMap.entrySet()) {
              ceDataMap.put(subTag + entry.getKey(), entry.getValue());
            }
          }
        }
      }
    } catch (Exception e) {
      LOGGER.debug("Fetch video controller info got error", e);
    }
  }

  /**
   * Values reflect the JVM heap at construction time, as formatted by
   * GeneralUtil.formatBytesAsString.
   */
  private void fetchJvmMemoryInfo() {
    Runtime rt = Runtime.getRuntime();
    String freeMemStr = GeneralUtil.formatBytesAsString(rt.freeMemory());
    String maxMemStr = GeneralUtil.formatBytesAsString(rt.maxMemory());
    String totalMemStr = GeneralUtil.formatBytesAsString(rt.totalMemory());

    ceDataMap.put("JVM Free Memory", freeMemStr);
    ceDataMap.put("JVM Max Memory", maxMemStr);
    ceDataMap.put("JVM Total Memory", totalMemStr);
  }

  private String getSystemDefaultLocale() {
    Locale locale = Locale.getDefault();
    // An English/United States default gives en_US; a locale with no country gives a trailing
    // underscore, such as en_.
    return locale.getLanguage() + "_" + locale.getCountry();
  }

  /**
   * Writes every collected entry to the client view except Virtual, which is written only when no
   * stored Virtual exists, so a stored value is kept. OnCloud is removed only if hasChanged saw it
   * earlier, so hasChanged must run first. Finally the legal view is persisted.
   */
  void persistClientInformation(PersistentStorage ps) {
    PersistentStorage.ClientView view = ps.getClientView();
    for (Map.Entry<String, String> entry : ceDataMap.entrySet()) {
      String key = entry.getKey();
      if (key.equals("Virtual")) {
        if (view.getValue("Virtual") == null) {
          view.setValue("Virtual", ceDataMap.get("Virtual"));
        }
      } else {
        view.setValue(entry.getKey(), entry.getValue());
      }
    }
    if (hasOnCloud) {
      view.removeValue("OnCloud");
      hasOnCloud = false;
    }
    PersistentStorage.LegalView lview = ps.getLegalView();
    lview.persist();
  }

  String getOSName() {
    return ceDataMap.get("OsName");
  }

  /**
   * Returns the live map, not a copy, so changes made by the caller alter this object's data.
   */
  public Map<String, String> getDataMap() {
    return ceDataMap;
  }

  /**
   * Logs each entry at debug level in sorted key order.
   */
  void showDebugInfo() {
    LOGGER.debug("Client Env:");
    for (Map.Entry<String, String> entry : ceDataMap.entrySet()) {
      LOGGER.debug(entry.getKey() + ": " + entry.getValue());
    }
  }
}
