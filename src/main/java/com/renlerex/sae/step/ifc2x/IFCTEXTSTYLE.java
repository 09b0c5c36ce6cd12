/*
 * Presentation style combining character appearance, text style and font style, read from
 * positions 1 to 3; position 0 is not read here and is left to the parent call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTEXTSTYLE extends IFCPRESENTATIONSTYLE implements IFCPRESENTATIONSTYLESELECT {
	protected IFCCHARACTERSTYLESELECT TextCharacterAppearance;
	protected IFCTEXTSTYLESELECT TextStyle;
	protected IFCTEXTFONTSELECT TextFontStyle;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TextCharacterAppearance = at(a, 1, IFCCHARACTERSTYLESELECT.class);
		TextStyle = at(a, 2, IFCTEXTSTYLESELECT.class);
		TextFontStyle = at(a, 3, IFCTEXTFONTSELECT.class);
	}
}
