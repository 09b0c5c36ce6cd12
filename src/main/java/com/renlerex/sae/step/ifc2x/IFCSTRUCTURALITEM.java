/*
 * Product that can act as an assignment target for activities; its only field, the activity links,
 * is transient.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALITEM extends IFCPRODUCT implements IFCSTRUCTURALACTIVITYASSIGNMENTSELECT {
	protected transient IFCRELCONNECTSSTRUCTURALACTIVITY_VECTOR AssignedStructuralActivity;
}
