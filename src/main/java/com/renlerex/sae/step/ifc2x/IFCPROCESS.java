/*
 * Adds three transient relation lists to an object. Default serialization skips them, and no
 * setAllAttributes shown here fills them.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPROCESS extends IFCOBJECT {
	protected transient IFCRELASSIGNSTOPROCESS_VECTOR OperatesOn;
	protected transient IFCRELSEQUENCE_VECTOR IsSuccessorFrom;
	protected transient IFCRELSEQUENCE_VECTOR IsPredecessorTo;
}
