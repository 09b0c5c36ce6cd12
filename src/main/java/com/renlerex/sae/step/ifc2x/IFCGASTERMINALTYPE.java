/*
 * Flow terminal type with a gas terminal predefined-type enum from attribute position 9. A later
 * setAllAttributes call overwrites a value set through the setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCGASTERMINALTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCGASTERMINALTYPEENUM PredefinedType;

	public IFCGASTERMINALTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCGASTERMINALTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCGASTERMINALTYPEENUM.class);
	}
}
