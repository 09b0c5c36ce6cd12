/*
 * Adds a transient list of flow-control relations that is not read from the attribute list here.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDISTRIBUTIONCONTROLELEMENT extends IFCDISTRIBUTIONELEMENT {
	protected transient List<IFCRELFLOWCONTROLELEMENTS> AssignedToFlowElement;
}
