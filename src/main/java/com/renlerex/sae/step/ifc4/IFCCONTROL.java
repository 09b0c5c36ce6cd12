/*
 * Base object for controls that adds an identification at index 5; IFCCOSTITEM and IFCCOSTSCHEDULE
 * continue the numbering from index 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONTROL extends IFCOBJECT {
	protected IFCIDENTIFIER Identification;
	protected transient List<IFCRELASSIGNSTOCONTROL> Controls;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Identification = at(a, 5, IFCIDENTIFIER.class);
	}
}
