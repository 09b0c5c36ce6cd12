/*
 * Adds a skill set text to the construction resource, read from position 9 after the parent's
 * attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCLABORRESOURCE extends IFCCONSTRUCTIONRESOURCE {
	protected IFCTEXT SkillSet;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SkillSet = at(a, 9, IFCTEXT.class);
	}
}
