/*
 * Holds a text colour and a background colour, read from positions 0 and 1 after the superclass
 * reads the list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTEXTSTYLEFORDEFINEDFONT extends IFCPRESENTATIONITEM {
	protected IFCCOLOUR Colour;
	protected IFCCOLOUR BackgroundColour;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Colour = at(a, 0, IFCCOLOUR.class);
		BackgroundColour = at(a, 1, IFCCOLOUR.class);
	}
}
