/*
 * Structural item base for members; its transient ConnectedBy list is not set here.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALMEMBER extends IFCSTRUCTURALITEM {
	protected transient List<IFCRELCONNECTSSTRUCTURALMEMBER> ConnectedBy;
}
