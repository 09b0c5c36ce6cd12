/*
 * Adds login credentials to a host-and-port proxy. Two settings are equal only when class, use
 * flag, type, host, port, user name and password all match, and hashCode mixes the same values.
 */
package com.renlerex.smp.proxy;

import java.util.Objects;

/**
 * A proxy that asks for a user name and password.
 */
public class ProxySettingWithPassword extends ProxySettingPlain {

	private final String username;
	private final String password;

	public ProxySettingWithPassword(String host, int port, String username, String password) {
		this(host, port, "HTTP(S) Connect", username, password);
	}

	public ProxySettingWithPassword(String host, int port, String type, String username, String password) {
		super(host, port, type);
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public boolean equals(Object obj) {
		// The earlier checks in super.equals already require the same concrete class, so these
		// casts always see a ProxySettingWithPassword.
		return super.equals(obj) && Objects.equals(username, ((ProxySettingWithPassword) obj).username)
				&& Objects.equals(password, ((ProxySettingWithPassword) obj).password);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), username, password);
	}
}
