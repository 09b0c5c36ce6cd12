/*
 * Loads, saves and applies proxy settings. getProxySetting looks first in the user preferences
 * node for this package and falls back to a proxysettings.ini properties file in the working
 * directory. Both sources pass through createProxySetting, which builds a setting only when a host
 * and port are present. The useProxy flag is stored apart from the other values and is applied to
 * whatever setting was found. The SOCKS helpers set or clear JVM-wide system properties.
 */
package com.renlerex.sae.smp;

import com.renlerex.smp.proxy.ProxySetting;
import com.renlerex.smp.proxy.ProxySettingPlain;
import com.renlerex.smp.proxy.ProxySettingWithPassword;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProxySettingUtils {

  private static final String PROXY_PASSWORD = "proxyPassword";
  private static final String PROXY_PORT = "proxyPort";
  private static final String PROXY_HOST = "proxyHost";
  private static final String PROXY_USER = "proxyUser";
  private static final String USE_PROXY = "useProxy";
  /**
   * clearProxySettingFromPreferences iterates these to remove every preference key this class
   * writes.
   */
  private static final String[] KEYS = { USE_PROXY, PROXY_HOST, PROXY_PORT, PROXY_USER,
      PROXY_PASSWORD };
  private static final Preferences preferences = Preferences.userNodeForPackage(ProxySettingUtils.class);
  private static final Logger LOG = LoggerFactory.getLogger(ProxySettingUtils.class);

  public static ProxySetting getProxySetting() {
    ProxySetting proxySetting = null;
    // An absent flag reads as "true", so a setting found in either source stays enabled until
    // storeProxySettingToPreferences writes "false".
    boolean useProxy = "true".equals(preferences.get(USE_PROXY, "true"));
    // Check if proxy settings are stored in preferences
    proxySetting = readProxySettingsFromPreferences();
    // Preferences take precedence, and the file is consulted only when preferences lack a host or
    // port.
    if (proxySetting == null) {
      proxySetting = readProxySettingFromFile();
    }

    if (proxySetting != null) {
      // Replaces the true that createProxySetting always sets. When neither source yields a
      // setting, null is returned and the flag is only logged.
      proxySetting.setUseProxy(useProxy);
    }
    LOG.info("Proxy setting usage: " + useProxy);
    return proxySetting;
  }

  private static ProxySetting readProxySettingFromFile() {
    File proxysettingsFile = new File("proxysettings.ini");
    // A missing file yields null without logging, and read errors are logged and also yield null.
    if (proxysettingsFile.exists()) {
      try {
        return readProxySetting(proxysettingsFile);
      } catch (FileNotFoundException e) {
        LOG.error("Error reading proxy settings", e);
      } catch (IOException e) {
        LOG.error("Error reading proxy settings", e);
      }
    }
    return null;
  }

  static void storeProxySettingToPreferences(ProxySetting setting) {
    if (setting != null && setting.isUseProxy()) {
      ProxySetting settingsFromFile = readProxySettingFromFile();
      preferences.put(USE_PROXY, "true");
      LOG.info("Proxy settings enabled in preferences");
      // If the setting matches what the file yields, the stored host, port and credentials are
      // removed so getProxySetting falls back to the file. Otherwise they are written and override
      // the file.
      if (!setting.equals(settingsFromFile)) {
        if (setting instanceof ProxySettingPlain) {
          preferences.put(PROXY_HOST, ((ProxySettingPlain) setting).getHost());
          preferences.put(PROXY_PORT, Integer.toString(((ProxySettingPlain) setting).getPort()));
        }
        // Non-password settings store empty credentials, which createProxySetting later reads as
        // no credentials and so builds a plain setting.
        String username = "";
        String password = "";
        if (setting instanceof ProxySettingWithPassword) {
          username = ((ProxySettingWithPassword) setting).getUsername();
          password = ((ProxySettingWithPassword) setting).getPassword();
        }
        preferences.put(PROXY_USER, username);
        preferences.put(PROXY_PASSWORD, password);
        LOG.info("Proxy settings stored in preferences");
      } else {
        preferences.remove(PROXY_HOST);
        preferences.remove(PROXY_PORT);
        preferences.remove(PROXY_USER);
        preferences.remove(PROXY_PASSWORD);
      }
    } else {
      // A null or disabled setting only flips the flag, and any stored host and credentials are
      // kept for later re-enabling.
      preferences.put(USE_PROXY, "false");
      LOG.info("Proxy settings disabled in preferences");
    }
  }

  static void clearProxySettingFromPreferences() {
    for (String key : KEYS) {
      try {
        preferences.remove(key);
      } catch (NullPointerException e) {
        LOG.error("Null key: " + key, e);
      } catch (IllegalStateException e) {
        // Preferences have already been deleted
      }
    }
  }

  /**
   * Routes all sockets of the JVM through the given SOCKS proxy.
   */
  static void setSocksProxyProperties(ProxySetting setting, String host, String port,
      String username, String password) {
    System.setProperty("socksProxyHost", host);
    System.setProperty("socksProxyPort", port);
    // Any type other than "Socks v4", including null, selects SOCKS version 5.
    System.setProperty("socksProxyVersion", "Socks v4".equals(setting.getType()) ? "4" : "5");
    // Credentials are set only when a username is given, so an empty username leaves any earlier
    // credential properties in place.
    if (username != null && !username.isEmpty()) {
      System.setProperty("java.net.socks.username", username);
      System.setProperty("java.net.socks.password", password);
    }
  }

  /**
   * Removes the same five properties setSocksProxyProperties may set, so new sockets no longer go
   * through the SOCKS proxy.
   */
  static void clearSocksProxyProperties() {
    for (String key : new String[] { "socksProxyHost", "socksProxyPort", "socksProxyVersion",
        "java.net.socks.username", "java.net.socks.password" }) {
      System.clearProperty(key);
    }
  }

  private static ProxySetting readProxySettingsFromPreferences() {
    // Null defaults make absent keys look empty to createProxySetting, which then returns null.
    String host = preferences.get(PROXY_HOST, null);
    String portStr = preferences.get(PROXY_PORT, null);
    String username = preferences.get(PROXY_USER, null);
    String password = preferences.get(PROXY_PASSWORD, null);
    ProxySetting setting = createProxySetting(host, portStr, username, password);
    if (setting != null) {
      LOG.info("Proxy settings read from preferences.");
    }
    return setting;
  }

  private static ProxySetting readProxySetting(File proxysettingsFile) throws IOException,
      FileNotFoundException {
    Properties properties = new Properties();
    // The stream is closed even when load fails, and the exception reaches
    // readProxySettingFromFile.
    try (FileInputStream in = new FileInputStream(proxysettingsFile)) {
      properties.load(in);
    }
    String host = properties.getProperty(PROXY_HOST);
    String portStr = properties.getProperty(PROXY_PORT);
    String username = properties.getProperty(PROXY_USER);
    String password = properties.getProperty(PROXY_PASSWORD);
    ProxySetting setting = createProxySetting(host, portStr, username, password);
    if (setting != null) {
      LOG.info("Proxy settings read from: " + proxysettingsFile);
    }
    return setting;
  }

  private static ProxySetting createProxySetting(String host, String portStr, String username,
      String password) {
    ProxySetting proxySetting = null;
    int port;
    // Both host and port must be non-empty. For example, host "proxy" with port "8080", user "u"
    // and an empty password gives a ProxySettingPlain, because any missing credential drops both
    // credentials.
    if (host != null && !host.isEmpty() && portStr != null && !portStr.isEmpty()) {
      // A non-numeric port throws NumberFormatException, which propagates out of this method.
      port = Integer.parseInt(portStr);
      if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
        proxySetting = new ProxySettingPlain(host, port);
      } else {
        proxySetting = new ProxySettingWithPassword(host, port, username, password);
      }
      proxySetting.setUseProxy(true);
    }
    return proxySetting;
  }

}
