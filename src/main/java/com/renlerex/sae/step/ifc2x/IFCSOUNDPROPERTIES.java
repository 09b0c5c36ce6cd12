/*
 * Reads an attenuation flag, a sound-scale constant and a vector of sound values from positions 4
 * to 6 after the superclass call. No getters are defined.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSOUNDPROPERTIES extends IFCPROPERTYSETDEFINITION {
	protected IFCBOOLEAN IsAttenuating;
	protected IFCSOUNDSCALEENUM SoundScale;
	protected IFCSOUNDVALUE_VECTOR SoundValues;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		IsAttenuating = at(a, 4, IFCBOOLEAN.class);
		SoundScale = at(a, 5, IFCSOUNDSCALEENUM.class);
		SoundValues = at(a, 6, IFCSOUNDVALUE_VECTOR.class);
	}
}
