/*
 * Structural item whose two extra links, to elements and to connections, are transient and take no
 * part in parsing.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALMEMBER extends IFCSTRUCTURALITEM {
	protected transient IFCRELCONNECTSSTRUCTURALELEMENT_VECTOR ReferencesElement;
	protected transient IFCRELCONNECTSSTRUCTURALMEMBER_VECTOR ConnectedBy;
}
