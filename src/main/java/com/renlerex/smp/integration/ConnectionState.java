package com.renlerex.smp.integration;

/**
 * Outcome of a connection test to one host and port.
 */
public enum ConnectionState {
	OK,
	CANNOT_RESOLVE,
	CANNOT_CONNECT
}
