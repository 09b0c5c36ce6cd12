/*
 * Holds a colour map for a tessellated face set. It reads the target set at position 0, an opacity
 * at 1, a colour list at 2 and a ColourIndex list of positive integers at 3, and has no getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCINDEXEDCOLOURMAP extends IFCPRESENTATIONITEM {
	protected IFCTESSELLATEDFACESET MappedTo;
	protected IFCNORMALISEDRATIOMEASURE Opacity;
	protected IFCCOLOURRGBLIST Colours;
	protected List<IFCPOSITIVEINTEGER> ColourIndex;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MappedTo = at(a, 0, IFCTESSELLATEDFACESET.class);
		Opacity = at(a, 1, IFCNORMALISEDRATIOMEASURE.class);
		Colours = at(a, 2, IFCCOLOURRGBLIST.class);
		ColourIndex = at(a, 3, List.class);
	}
}
