/*
 * Base property holding a name identifier from position 0 and a description from position 1.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPROPERTY extends SuperRoot {
	protected IFCIDENTIFIER Name;
	protected IFCTEXT Description;
	/**
	 * The three transient relation lists are skipped by default serialization and are not filled
	 * by setAllAttributes.
	 */
	protected transient IFCPROPERTYDEPENDENCYRELATIONSHIP_VECTOR PropertyForDependance;
	protected transient IFCPROPERTYDEPENDENCYRELATIONSHIP_VECTOR PropertyDependsOn;
	protected transient IFCCOMPLEXPROPERTY_VECTOR PartOfComplex;

	public IFCIDENTIFIER getName() {
		return Name;
	}

	public void setName(IFCIDENTIFIER value) {
		// The name is an IFCIDENTIFIER here, not an IFCLABEL as in many sibling classes. Setting
		// it directly is undone by a later setAllAttributes call.
		Name = value;
	}

	public IFCTEXT getDescription() {
		return Description;
	}

	public void setDescription(IFCTEXT value) {
		Description = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCIDENTIFIER.class);
		Description = at(a, 1, IFCTEXT.class);
	}
}
