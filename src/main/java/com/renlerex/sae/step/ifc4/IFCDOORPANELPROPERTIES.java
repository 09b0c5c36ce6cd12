/*
 * Property set holding a panel depth, an operation, a width, a position and a shape aspect, read
 * from positions 4 to 8 after the inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDOORPANELPROPERTIES extends IFCPREDEFINEDPROPERTYSET {
	protected IFCPOSITIVELENGTHMEASURE PanelDepth;
	protected IFCDOORPANELOPERATIONENUM PanelOperation;
	protected IFCNORMALISEDRATIOMEASURE PanelWidth;
	protected IFCDOORPANELPOSITIONENUM PanelPosition;
	protected IFCSHAPEASPECT ShapeAspectStyle;

	public IFCPOSITIVELENGTHMEASURE getPanelDepth() {
		return PanelDepth;
	}

	public IFCDOORPANELOPERATIONENUM getPanelOperation() {
		return PanelOperation;
	}

	/**
	 * The width is held as a normalised ratio measure type, not as a length type.
	 */
	public IFCNORMALISEDRATIOMEASURE getPanelWidth() {
		return PanelWidth;
	}

	public IFCDOORPANELPOSITIONENUM getPanelPosition() {
		return PanelPosition;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PanelDepth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		PanelOperation = at(a, 5, IFCDOORPANELOPERATIONENUM.class);
		PanelWidth = at(a, 6, IFCNORMALISEDRATIOMEASURE.class);
		PanelPosition = at(a, 7, IFCDOORPANELPOSITIONENUM.class);
		// ShapeAspectStyle is read here but has no getter.
		ShapeAspectStyle = at(a, 8, IFCSHAPEASPECT.class);
	}
}
