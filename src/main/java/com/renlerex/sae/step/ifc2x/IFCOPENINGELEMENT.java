/*
 * Subtraction feature with one transient fillings vector that this class does not assign.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCOPENINGELEMENT extends IFCFEATUREELEMENTSUBTRACTION {
	protected transient IFCRELFILLSELEMENT_VECTOR HasFillings;
}
