/*
 * Text style describing a character box by height, width, slant and rotation angles and character
 * spacing, taken from positions 0 to 4.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTEXTSTYLEWITHBOXCHARACTERISTICS extends SuperRoot implements IFCTEXTSTYLESELECT {
	protected IFCPOSITIVELENGTHMEASURE BoxHeight;
	protected IFCPOSITIVELENGTHMEASURE BoxWidth;
	protected IFCPLANEANGLEMEASURE BoxSlantAngle;
	protected IFCPLANEANGLEMEASURE BoxRotateAngle;
	protected IFCSIZESELECT CharacterSpacing;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Height and width share one type, as do the two angles, so each pair relies on position
		// order alone.
		BoxHeight = at(a, 0, IFCPOSITIVELENGTHMEASURE.class);
		BoxWidth = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
		BoxSlantAngle = at(a, 2, IFCPLANEANGLEMEASURE.class);
		BoxRotateAngle = at(a, 3, IFCPLANEANGLEMEASURE.class);
		CharacterSpacing = at(a, 4, IFCSIZESELECT.class);
	}
}
