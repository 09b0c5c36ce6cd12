/*
 * External reference with a transient vector of document information, which Java serialization
 * skips.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDOCUMENTREFERENCE extends IFCEXTERNALREFERENCE implements IFCDOCUMENTSELECT {
	protected transient IFCDOCUMENTINFORMATION_VECTOR ReferenceToDocument;
}
