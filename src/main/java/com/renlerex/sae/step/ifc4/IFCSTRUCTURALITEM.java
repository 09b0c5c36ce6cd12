/*
 * Base structural product marked as an activity assignment select; its one field is transient and
 * unset here.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALITEM extends IFCPRODUCT implements IFCSTRUCTURALACTIVITYASSIGNMENTSELECT {
	protected transient List<IFCRELCONNECTSSTRUCTURALACTIVITY> AssignedStructuralActivity;
}
