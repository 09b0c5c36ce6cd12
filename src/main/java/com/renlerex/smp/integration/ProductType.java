package com.renlerex.smp.integration;

/**
 * Product types of the service, with the id the service gives each.
 */
public enum ProductType {
	extension(1L);

	private final Long id;

	private ProductType(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
