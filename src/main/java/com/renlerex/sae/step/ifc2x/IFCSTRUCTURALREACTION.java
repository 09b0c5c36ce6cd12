/*
 * Structural activity whose only added field, the actions it causes, is transient and is not
 * parsed.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALREACTION extends IFCSTRUCTURALACTIVITY {
	protected transient IFCSTRUCTURALACTION_VECTOR Causes;
}
