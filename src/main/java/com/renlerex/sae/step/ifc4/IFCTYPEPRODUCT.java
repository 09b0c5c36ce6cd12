/*
 * Product type that adds representation maps at position 6 and a tag at position 7; ReferencedBy
 * is transient, so Java serialization skips it.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTYPEPRODUCT extends IFCTYPEOBJECT implements IFCPRODUCTSELECT {
	protected List<IFCREPRESENTATIONMAP> RepresentationMaps;
	protected IFCLABEL Tag;
	protected transient List<IFCRELASSIGNSTOPRODUCT> ReferencedBy;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RepresentationMaps = at(a, 6, List.class);
		Tag = at(a, 7, IFCLABEL.class);
	}
}
