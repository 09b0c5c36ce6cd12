/*
 * Holds a representation: its context, its identifier and type labels, and its list of items, read
 * from positions 0 to 3. Three transient lists, for maps, layer assignments and product
 * representations, are not filled by setAllAttributes.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.Collections;
import java.util.List;

public class IFCREPRESENTATION extends SuperRoot implements IFCLAYEREDITEM {
	protected IFCREPRESENTATIONCONTEXT ContextOfItems;
	protected IFCLABEL RepresentationIdentifier;
	protected IFCLABEL RepresentationType;
	protected List<IFCREPRESENTATIONITEM> Items;
	protected transient List<IFCREPRESENTATIONMAP> RepresentationMap;
	protected transient List<IFCPRESENTATIONLAYERASSIGNMENT> LayerAssignments;
	protected transient List<IFCPRODUCTREPRESENTATION> OfProductRepresentation;

	public IFCLABEL getRepresentationIdentifier() {
		return RepresentationIdentifier;
	}

	public IFCLABEL getRepresentationType() {
		return RepresentationType;
	}

	public List<IFCREPRESENTATIONITEM> getItems() {
		return Items;
	}

	public List<IFCPRESENTATIONLAYERASSIGNMENT> getLayerAssignments() {
		// Falls back to an immutable empty list when the field is unset, so callers can iterate
		// without a null check but cannot add to the result.
		return LayerAssignments != null ? LayerAssignments : Collections.<IFCPRESENTATIONLAYERASSIGNMENT>emptyList();
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ContextOfItems = at(a, 0, IFCREPRESENTATIONCONTEXT.class);
		RepresentationIdentifier = at(a, 1, IFCLABEL.class);
		RepresentationType = at(a, 2, IFCLABEL.class);
		Items = at(a, 3, List.class);
	}
}
