/*
 * Segment type for cable carriers, adding a PredefinedType read from index 9. The getter and
 * setter share that field with setAllAttributes, so the last writer wins.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCABLECARRIERSEGMENTTYPE extends IFCFLOWSEGMENTTYPE {
	protected IFCCABLECARRIERSEGMENTTYPEENUM PredefinedType;

	public IFCCABLECARRIERSEGMENTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCABLECARRIERSEGMENTTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCABLECARRIERSEGMENTTYPEENUM.class);
	}
}
