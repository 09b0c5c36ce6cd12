/*
 * Root-level placement carrying only two transient back-reference lists, with no attributes read
 * here.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCOBJECTPLACEMENT extends SuperRoot {
	protected transient List<IFCPRODUCT> PlacesObject;
	protected transient List<IFCLOCALPLACEMENT> ReferencedByPlacements;
}
