/*
 * Base for resource relationships, setting Name and Description from indices 0 and 1; both shown
 * subclasses go on from 2.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCRESOURCELEVELRELATIONSHIP extends SuperRoot {
	protected IFCLABEL Name;
	protected IFCTEXT Description;

	@Override
	public void setAllAttributes(List a) {
		// The SuperRoot call runs before these two assignments.
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
	}
}
