package com.renlerex.smp.integration;

/**
 * Platforms the service offers downloads for.
 */
public enum Platform {
	windows_32,
	windows_64,
	osx
}
