/*
 * Text layout settings (indent, alignment, decoration, letter and word spacing, transform and line
 * height) read in declaration order from positions 0 to 6 after the superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTEXTSTYLETEXTMODEL extends IFCPRESENTATIONITEM {
	/**
	 * TextIndent, LetterSpacing, WordSpacing and LineHeight all share the type IFCSIZESELECT, so
	 * any size type that implements that interface can fill any of the four.
	 */
	protected IFCSIZESELECT TextIndent;
	protected IFCTEXTALIGNMENT TextAlign;
	protected IFCTEXTDECORATION TextDecoration;
	protected IFCSIZESELECT LetterSpacing;
	protected IFCSIZESELECT WordSpacing;
	protected IFCTEXTTRANSFORMATION TextTransform;
	protected IFCSIZESELECT LineHeight;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TextIndent = at(a, 0, IFCSIZESELECT.class);
		TextAlign = at(a, 1, IFCTEXTALIGNMENT.class);
		TextDecoration = at(a, 2, IFCTEXTDECORATION.class);
		LetterSpacing = at(a, 3, IFCSIZESELECT.class);
		WordSpacing = at(a, 4, IFCSIZESELECT.class);
		TextTransform = at(a, 5, IFCTEXTTRANSFORMATION.class);
		LineHeight = at(a, 6, IFCSIZESELECT.class);
	}
}
