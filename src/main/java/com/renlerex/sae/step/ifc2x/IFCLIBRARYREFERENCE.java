/*
 * External reference that also counts as a library selection, with a transient back-link left out
 * of default serialization.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCLIBRARYREFERENCE extends IFCEXTERNALREFERENCE implements IFCLIBRARYSELECT {
	protected transient IFCLIBRARYINFORMATION_VECTOR ReferenceIntoLibrary;
}
