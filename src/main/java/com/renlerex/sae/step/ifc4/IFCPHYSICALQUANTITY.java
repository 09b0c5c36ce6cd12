/*
 * Base quantity that reads a name at index 0 and a description at index 1.
 * IFCPHYSICALSIMPLEQUANTITY and IFCPHYSICALCOMPLEXQUANTITY continue from index 2.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPHYSICALQUANTITY extends SuperRoot implements IFCRESOURCEOBJECTSELECT {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> HasExternalReferences;
	protected transient List<IFCPHYSICALCOMPLEXQUANTITY> PartOfComplex;

	public IFCLABEL getName() {
		return Name;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
	}
}
