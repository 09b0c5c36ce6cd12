/*
 * Reads a vector of shape models, a name, a description, a three-valued LOGICAL and the owning
 * product definition shape from positions 0 to 4, directly above SuperRoot. The name and
 * description can be replaced after parsing through setters; of the rest, only
 * ShapeRepresentations has a getter.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.LOGICAL;
import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCSHAPEASPECT extends SuperRoot {
	protected IFCSHAPEMODEL_VECTOR ShapeRepresentations;
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected LOGICAL ProductDefinitional;
	protected IFCPRODUCTDEFINITIONSHAPE PartOfProductDefinitionShape;

	public IFCSHAPEMODEL_VECTOR getShapeRepresentations() {
		return ShapeRepresentations;
	}

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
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
		ShapeRepresentations = at(a, 0, IFCSHAPEMODEL_VECTOR.class);
		Name = at(a, 1, IFCLABEL.class);
		Description = at(a, 2, IFCTEXT.class);
		// Uses LOGICAL rather than BOOLEAN, so an unknown state can be carried as well as true and
		// false.
		ProductDefinitional = at(a, 3, LOGICAL.class);
		PartOfProductDefinitionShape = at(a, 4, IFCPRODUCTDEFINITIONSHAPE.class);
	}
}
