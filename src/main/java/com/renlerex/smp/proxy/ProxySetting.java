package com.renlerex.smp.proxy;

import java.util.Objects;

/**
 * A proxy the user set up. The type is "HTTP(S) Connect" unless a SOCKS type was chosen.
 */
public abstract class ProxySetting {

	private boolean useProxy;
	private String type;

	protected ProxySetting(String type) {
		this.type = type;
	}

	public boolean isUseProxy() {
		return useProxy;
	}

	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && useProxy == ((ProxySetting) obj).useProxy
				&& Objects.equals(type, ((ProxySetting) obj).type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(useProxy, type);
	}
}
