/*
 * Root subtype with four transient relationship vectors that this class does not assign; only
 * Decomposes has a getter.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCOBJECTDEFINITION extends IFCROOT {
	protected transient IFCRELASSIGNS_VECTOR HasAssignments;
	protected transient IFCRELDECOMPOSES_VECTOR IsDecomposedBy;
	protected transient IFCRELDECOMPOSES_VECTOR Decomposes;
	protected transient IFCRELASSOCIATES_VECTOR HasAssociations;

	public IFCRELDECOMPOSES_VECTOR getDecomposes() {
		return Decomposes;
	}
}
