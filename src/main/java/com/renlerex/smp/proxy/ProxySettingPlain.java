/*
 * Adds a host and port to the base proxy setting and extends its equality and hash with them.
 */
package com.renlerex.smp.proxy;

import java.util.Objects;

/**
 * A proxy without authentication.
 */
public class ProxySettingPlain extends ProxySetting {

	private final String host;
	private final int port;

	public ProxySettingPlain(String host, int port) {
		this(host, port, "HTTP(S) Connect");
	}

	public ProxySettingPlain(String host, int port, String type) {
		super(type);
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public boolean equals(Object obj) {
		// The casts cannot fail: super.equals is false unless obj has exactly this object's class,
		// and && stops before the casts run.
		return super.equals(obj) && Objects.equals(host, ((ProxySettingPlain) obj).host) && port == ((ProxySettingPlain) obj).port;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), host, port);
	}
}
