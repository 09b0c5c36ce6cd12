/*
 * Adds four top-flange and centre-of-gravity lengths to the inherited I-shape profile.
 * setAllAttributes fills them from a positional list, and they are exposed only through getters.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCASYMMETRICISHAPEPROFILEDEF extends IFCISHAPEPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE TopFlangeWidth;
	protected IFCPOSITIVELENGTHMEASURE TopFlangeThickness;
	protected IFCPOSITIVELENGTHMEASURE TopFlangeFilletRadius;
	protected IFCPOSITIVELENGTHMEASURE CentreOfGravityInY;

	public IFCPOSITIVELENGTHMEASURE getTopFlangeWidth() {
		return TopFlangeWidth;
	}

	public IFCPOSITIVELENGTHMEASURE getTopFlangeThickness() {
		return TopFlangeThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getTopFlangeFilletRadius() {
		return TopFlangeFilletRadius;
	}

	public IFCPOSITIVELENGTHMEASURE getCentreOfGravityInY() {
		return CentreOfGravityInY;
	}

	@Override
	public void setAllAttributes(List a) {
		// Runs first so the inherited fields are filled. This class then reads only indices 8 to
		// 11. All four fields share one type, so the index alone decides which field gets which
		// value.
		super.setAllAttributes(a);
		TopFlangeWidth = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		TopFlangeThickness = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		TopFlangeFilletRadius = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
		CentreOfGravityInY = at(a, 11, IFCPOSITIVELENGTHMEASURE.class);
	}
}
