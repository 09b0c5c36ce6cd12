/*
 * Profile definition with six lengths from positions 3 to 8, read after
 * IFCPARAMETERIZEDPROFILEDEF.setAllAttributes has run. The first four are
 * IFCPOSITIVELENGTHMEASUREs and the two radii are IFCNONNEGATIVELENGTHMEASUREs. Each length has a
 * getter that returns the stored object.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCZSHAPEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE Depth;
	protected IFCPOSITIVELENGTHMEASURE FlangeWidth;
	protected IFCPOSITIVELENGTHMEASURE WebThickness;
	protected IFCPOSITIVELENGTHMEASURE FlangeThickness;
	protected IFCNONNEGATIVELENGTHMEASURE FilletRadius;
	protected IFCNONNEGATIVELENGTHMEASURE EdgeRadius;

	public IFCPOSITIVELENGTHMEASURE getDepth() {
		return Depth;
	}

	public IFCPOSITIVELENGTHMEASURE getFlangeWidth() {
		return FlangeWidth;
	}

	public IFCPOSITIVELENGTHMEASURE getWebThickness() {
		return WebThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getFlangeThickness() {
		return FlangeThickness;
	}

	public IFCNONNEGATIVELENGTHMEASURE getFilletRadius() {
		return FilletRadius;
	}

	public IFCNONNEGATIVELENGTHMEASURE getEdgeRadius() {
		return EdgeRadius;
	}

	@Override
	public void setAllAttributes(List a) {
		// The superclass call must come first so that inherited fields are set before these six.
		// The indices here start at 3 and must stay in step with the attribute list.
		super.setAllAttributes(a);
		Depth = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		FlangeWidth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		WebThickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		FlangeThickness = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		FilletRadius = at(a, 7, IFCNONNEGATIVELENGTHMEASURE.class);
		EdgeRadius = at(a, 8, IFCNONNEGATIVELENGTHMEASURE.class);
	}
}
