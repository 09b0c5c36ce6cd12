/*
 * Reads positions 0 to 3 of the attribute list into a context, two labels and a vector of items.
 * Because the numbering starts at 0, this class reads every position it uses directly above
 * SuperRoot. The three transient vectors are never read from the list, and only two of them have
 * getters. ContextOfItems has no getter.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCREPRESENTATION extends SuperRoot implements IFCLAYEREDITEM {
	protected IFCREPRESENTATIONCONTEXT ContextOfItems;
	protected IFCLABEL RepresentationIdentifier;
	protected IFCLABEL RepresentationType;
	protected IFCREPRESENTATIONITEM_VECTOR Items;
	/**
	 * Transient, so default Java serialization leaves it out; setAllAttributes here never assigns
	 * it, and neither do the other two.
	 */
	protected transient IFCREPRESENTATIONMAP_VECTOR RepresentationMap;
	protected transient IFCPRESENTATIONLAYERASSIGNMENT_VECTOR LayerAssignments;
	protected transient IFCPRODUCTREPRESENTATION_VECTOR OfProductRepresentation;

	public IFCLABEL getRepresentationIdentifier() {
		return RepresentationIdentifier;
	}

	public IFCLABEL getRepresentationType() {
		return RepresentationType;
	}

	public IFCREPRESENTATIONITEM_VECTOR getItems() {
		return Items;
	}

	public IFCREPRESENTATIONMAP_VECTOR getRepresentationMap() {
		return RepresentationMap;
	}

	public IFCPRESENTATIONLAYERASSIGNMENT_VECTOR getLayerAssignments() {
		return LayerAssignments;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ContextOfItems = at(a, 0, IFCREPRESENTATIONCONTEXT.class);
		RepresentationIdentifier = at(a, 1, IFCLABEL.class);
		RepresentationType = at(a, 2, IFCLABEL.class);
		Items = at(a, 3, IFCREPRESENTATIONITEM_VECTOR.class);
	}
}
