/*
 * Named part of a shape, holding a list of shape models, a name, a description, a logical flag and
 * an owning product representation, set from indices 0 to 4. IFCREPRESENTATIONMAP and
 * IFCSHAPEMODEL each keep a transient list of these aspects.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCSHAPEASPECT extends SuperRoot {
	protected List<IFCSHAPEMODEL> ShapeRepresentations;
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCLOGICAL ProductDefinitional;
	protected IFCPRODUCTREPRESENTATIONSELECT PartOfProductDefinitionShape;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ShapeRepresentations = at(a, 0, List.class);
		Name = at(a, 1, IFCLABEL.class);
		Description = at(a, 2, IFCTEXT.class);
		ProductDefinitional = at(a, 3, IFCLOGICAL.class);
		// Typed by the select interface, so an IFCREPRESENTATIONMAP, which implements it, fits
		// here.
		PartOfProductDefinitionShape = at(a, 4, IFCPRODUCTREPRESENTATIONSELECT.class);
	}
}
