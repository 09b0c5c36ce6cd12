/*
 * Representation subtype that adds only a transient list of shape aspects.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSHAPEMODEL extends IFCREPRESENTATION {
	protected transient List<IFCSHAPEASPECT> OfShapeAspect;
}
