/*
 * Property set with five values from attribute positions 4 to 8, read after
 * IFCPREDEFINEDPROPERTYSET.setAllAttributes has run. The two enumerations and the two frame
 * lengths have getters. ShapeAspectStyle, at position 8, is held only in its protected field.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWINDOWPANELPROPERTIES extends IFCPREDEFINEDPROPERTYSET {
	protected IFCWINDOWPANELOPERATIONENUM OperationType;
	protected IFCWINDOWPANELPOSITIONENUM PanelPosition;
	protected IFCPOSITIVELENGTHMEASURE FrameDepth;
	protected IFCPOSITIVELENGTHMEASURE FrameThickness;
	protected IFCSHAPEASPECT ShapeAspectStyle;

	public IFCWINDOWPANELOPERATIONENUM getOperationType() {
		return OperationType;
	}

	public IFCWINDOWPANELPOSITIONENUM getPanelPosition() {
		return PanelPosition;
	}

	public IFCPOSITIVELENGTHMEASURE getFrameDepth() {
		return FrameDepth;
	}

	public IFCPOSITIVELENGTHMEASURE getFrameThickness() {
		return FrameThickness;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OperationType = at(a, 4, IFCWINDOWPANELOPERATIONENUM.class);
		PanelPosition = at(a, 5, IFCWINDOWPANELPOSITIONENUM.class);
		FrameDepth = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		FrameThickness = at(a, 7, IFCPOSITIVELENGTHMEASURE.class);
		ShapeAspectStyle = at(a, 8, IFCSHAPEASPECT.class);
	}
}
