/*
 * Holds a reference path read from a positional attribute list: two identifiers, an instance
 * label, a list of integer positions and a nested reference of the same type, so references can
 * chain.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCREFERENCE extends SuperRoot implements IFCAPPLIEDVALUESELECT, IFCMETRICVALUESELECT {
	protected IFCIDENTIFIER TypeIdentifier;
	protected IFCIDENTIFIER AttributeIdentifier;
	protected IFCLABEL InstanceName;
	protected List<IFCINTEGER> ListPositions;
	protected IFCREFERENCE InnerReference;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TypeIdentifier = at(a, 0, IFCIDENTIFIER.class);
		AttributeIdentifier = at(a, 1, IFCIDENTIFIER.class);
		InstanceName = at(a, 2, IFCLABEL.class);
		ListPositions = at(a, 3, List.class);
		InnerReference = at(a, 4, IFCREFERENCE.class);
	}
}
