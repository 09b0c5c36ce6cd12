/*
 * Flow terminal type with a fire suppression predefined-type enum, read from attribute position 9
 * after the superclass call. The setter can also assign it, but the next setAllAttributes call
 * replaces that value.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFIRESUPPRESSIONTERMINALTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCFIRESUPPRESSIONTERMINALTYPEENUM PredefinedType;

	public IFCFIRESUPPRESSIONTERMINALTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCFIRESUPPRESSIONTERMINALTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCFIRESUPPRESSIONTERMINALTYPEENUM.class);
	}
}
