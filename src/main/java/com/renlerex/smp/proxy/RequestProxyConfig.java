/*
 * Turns a stored proxy setting into proxy configuration for outgoing calls: an HttpClient request
 * config, license client parameters, and a credentials provider. The constructor keeps the setting
 * only when its use flag is on, so each method treats a null setting as no proxy and does nothing
 * or returns null. Requests and license parameters get a proxy only for the "HTTP(S) Connect" type
 * and only for the password or plain subclasses.
 */
package com.renlerex.smp.proxy;

import com.renlerex.licensing.orion.OrionLicenseParams;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestProxyConfig {
	
	private static final Logger LOG = LoggerFactory.getLogger(RequestProxyConfig.class);

	ProxySetting setting;

	public RequestProxyConfig(ProxySetting setting) {
		this.setting = setting;
		
		// A setting whose use flag is off is dropped here, so later calls cannot apply a disabled
		// proxy.
		if (setting != null && !setting.isUseProxy()) {
			this.setting = null;
		}
		
		if (this.setting != null) {
			LOG.info("Using proxy setting. Class: " + this.setting.getClass().getSimpleName());
		}
	}

	public void setHttpRequestBaseConfig(HttpRequestBase request) {

		if (setting != null) {

			// Case-sensitive exact match; any other type leaves the request untouched.
			if ("HTTP(S) Connect".equals(setting.getType())) {

				HttpHost proxy = null;
				RequestConfig config = null;

				if (setting instanceof ProxySettingWithPassword) {
					ProxySettingWithPassword actualSetting = (ProxySettingWithPassword) setting;

					proxy = new HttpHost(actualSetting.getHost(), actualSetting.getPort());
					// The new config carries only the proxy and replaces whatever config the
					// request already had.
					config = RequestConfig.custom().setProxy(proxy).build();
					request.setConfig(config);

				} else if (setting instanceof ProxySettingPlain) {
					ProxySettingPlain actualSetting = (ProxySettingPlain) setting;

					proxy = new HttpHost(actualSetting.getHost(), actualSetting.getPort());
					config = RequestConfig.custom().setProxy(proxy).build();

					request.setConfig(config);
				}

			}
		}
	}

	public void setOrionParamsProxySetting(OrionLicenseParams orionParams) {

		if (setting != null) {

			if ("HTTP(S) Connect".equals(setting.getType())) {

				if (setting instanceof ProxySettingWithPassword) {
					ProxySettingWithPassword actualSetting = (ProxySettingWithPassword) setting;

					orionParams.setProxyHost(actualSetting.getHost());
					orionParams.setProxyPort(actualSetting.getPort());
					// Only the password variant sets credentials; the plain branch leaves username
					// and password on the params as they were.
					orionParams.setProxyUsername(actualSetting.getUsername());
					orionParams.setProxyPassword(actualSetting.getPassword());

				} else if (setting instanceof ProxySettingPlain) {
					ProxySettingPlain actualSetting = (ProxySettingPlain) setting;

					orionParams.setProxyHost(actualSetting.getHost());
					orionParams.setProxyPort(actualSetting.getPort());
				}

			}
		}
		
	}

	public CredentialsProvider getCredentialsProvider() {
		// Unlike the other methods, this does not check the proxy type.
		if (setting != null && setting instanceof ProxySettingWithPassword) {
			ProxySettingWithPassword actualSetting = (ProxySettingWithPassword) setting;

			// Required for proxy with password
			CredentialsProvider credsProvider = new BasicCredentialsProvider();
			// The scope ties these credentials to the proxy's host and port only.
			credsProvider.setCredentials(
					new AuthScope(actualSetting.getHost(), actualSetting.getPort()),
					new UsernamePasswordCredentials(actualSetting.getUsername(), actualSetting.getPassword()));
			
			return credsProvider;
		}
		
		// Null means no proxy authentication.
		return null;
	}
}
