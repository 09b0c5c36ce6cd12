/*
 * Base property with an identifier name at index 0 and a description at index 1. Its six transient
 * relation lists are never set by this parsing and have no getters, so only the name is exposed.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTY extends IFCPROPERTYABSTRACTION {
	protected IFCIDENTIFIER Name;
	protected IFCTEXT Description;
	protected transient List<IFCPROPERTYSET> PartOfPset;
	protected transient List<IFCPROPERTYDEPENDENCYRELATIONSHIP> PropertyForDependance;
	protected transient List<IFCPROPERTYDEPENDENCYRELATIONSHIP> PropertyDependsOn;
	protected transient List<IFCCOMPLEXPROPERTY> PartOfComplex;
	protected transient List<IFCRESOURCECONSTRAINTRELATIONSHIP> HasConstraints;
	protected transient List<IFCRESOURCEAPPROVALRELATIONSHIP> HasApprovals;

	public IFCIDENTIFIER getName() {
		return Name;
	}

	@Override
	public void setAllAttributes(List a) {
		// IFCPROPERTYABSTRACTION declares no setAllAttributes, so this call reaches SuperRoot's
		// version.
		super.setAllAttributes(a);
		Name = at(a, 0, IFCIDENTIFIER.class);
		Description = at(a, 1, IFCTEXT.class);
	}
}
