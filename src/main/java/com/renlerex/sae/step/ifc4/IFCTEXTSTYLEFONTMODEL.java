/*
 * Font model that adds family names, style, variant, weight and size, read from positions 1 to 5
 * after the superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTEXTSTYLEFONTMODEL extends IFCPREDEFINEDTEXTFONT {
	protected List<IFCTEXTFONTNAME> FontFamily;
	protected IFCFONTSTYLE FontStyle;
	protected IFCFONTVARIANT FontVariant;
	protected IFCFONTWEIGHT FontWeight;
	protected IFCSIZESELECT FontSize;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Only the raw List class is passed, so this call cannot check that the elements are
		// IFCTEXTFONTNAME.
		FontFamily = at(a, 1, List.class);
		FontStyle = at(a, 2, IFCFONTSTYLE.class);
		FontVariant = at(a, 3, IFCFONTVARIANT.class);
		FontWeight = at(a, 4, IFCFONTWEIGHT.class);
		FontSize = at(a, 5, IFCSIZESELECT.class);
	}
}
