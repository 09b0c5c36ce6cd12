/*
 * Carries only a transient list of associating relations, which no code here fills, and counts as
 * an IFCMATERIALSELECT.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMATERIALUSAGEDEFINITION extends SuperRoot implements IFCMATERIALSELECT {
	protected transient List<IFCRELASSOCIATESMATERIAL> AssociatedTo;
}
