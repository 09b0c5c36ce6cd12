/*
 * Text style that combines character appearance, a text model, a font and a model-or-draughting
 * flag, read from positions 1 to 4 once the superclass has read the list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTEXTSTYLE extends IFCPRESENTATIONSTYLE implements IFCPRESENTATIONSTYLESELECT {
	protected IFCTEXTSTYLEFORDEFINEDFONT TextCharacterAppearance;
	protected IFCTEXTSTYLETEXTMODEL TextStyle;
	protected IFCTEXTFONTSELECT TextFontStyle;
	protected IFCBOOLEAN ModelOrDraughting;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// This class does not read position 0; its own attributes begin at 1.
		TextCharacterAppearance = at(a, 1, IFCTEXTSTYLEFORDEFINEDFONT.class);
		TextStyle = at(a, 2, IFCTEXTSTYLETEXTMODEL.class);
		// The field is typed by the marker interface IFCTEXTFONTSELECT, so any class that
		// implements it can fill this field.
		TextFontStyle = at(a, 3, IFCTEXTFONTSELECT.class);
		ModelOrDraughting = at(a, 4, IFCBOOLEAN.class);
	}
}
