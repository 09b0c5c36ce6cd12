/*
 * IFCPRODUCT with one transient list that no method here assigns.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCANNOTATION extends IFCPRODUCT {
	protected transient List<IFCRELCONTAINEDINSPATIALSTRUCTURE> ContainedInStructure;
}
