package com.renlerex.smp.integration;

/**
 * Sort orders of a product query.
 */
public enum ProductSortOrder {
	name
}
