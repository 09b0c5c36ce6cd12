/*
 * Each public send method builds one ordered JSON message and posts it through
 * IntegrationHandler.sendMessage, without a client certificate or basic authentication. The
 * message holds the event name, timestamp, user, machine, both domains, the current scheduling and
 * an optional checkout length. The identity fields are fixed by the constructor, and only
 * scheduling can change later; the value it holds at send time is the one written.
 */
package com.renlerex.smp.integration;

import com.renlerex.smp.proxy.RequestProxyConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports licence usage (check-out, check-in, denial) to the data collector of the service.
 * Messages that cannot be delivered are logged and dropped.
 */
public class DataCollectorIntegration {

	private static final Logger LOG = LoggerFactory.getLogger(DataCollectorIntegration.class);

	private final String url;
	private final RequestProxyConfig proxyConfig;
	private final String userName;
	private final String computerName;
	private final String namedDomain;
	private final String anonDomain;
	/**
	 * Not final and not set by the constructor, so messages carry null here until setScheduling is
	 * called.
	 */
	private ApplicationIntegration.LicensingScheduling scheduling;

	public DataCollectorIntegration(String url, RequestProxyConfig proxyConfig, String userName, String computerName, String namedDomain,
			String anonDomain) {
		this.url = url;
		this.proxyConfig = proxyConfig;
		this.userName = userName;
		this.computerName = computerName;
		this.namedDomain = namedDomain;
		this.anonDomain = anonDomain;
	}

	public ApplicationIntegration.LicensingScheduling getScheduling() {
		return scheduling;
	}

	public void setScheduling(ApplicationIntegration.LicensingScheduling scheduling) {
		this.scheduling = scheduling;
	}

	public void sendLicenseCheckedIn(long timestamp) {
		send("checkin", timestamp, null);
	}

	public void sendLicenseCheckedOutMessage(long timestamp, Long checkoutLength) {
		send("checkout", timestamp, checkoutLength);
	}

	public void sendDenialMessage(long timestamp) {
		send("denial", timestamp, null);
	}

	private void send(String event, long timestamp, Long checkoutLength) {
		// With no collector URL, each message is skipped without any logging.
		if (url == null) {
			return;
		}
		// LinkedHashMap keeps the keys in insertion order in the JSON; null values, such as
		// checkoutLength for check-in and denial, are written as JSON null.
		Map<String, Object> message = new LinkedHashMap<>();
		message.put("event", event);
		message.put("timestamp", timestamp);
		message.put("user", userName);
		message.put("machine", computerName);
		message.put("namedDomain", namedDomain);
		message.put("anonDomain", anonDomain);
		message.put("scheduling", scheduling);
		message.put("checkoutLength", checkoutLength);
		// Delivery problems come back as a returned value, not as an exception, so only a warning
		// results.
		IntegrationError error = IntegrationHandler.sendMessage(url, message, proxyConfig);
		if (error != null) {
			LOG.warn("Data collector did not take the {} message: {}", event, error);
		}
	}
}
