/*
 * Property that groups nested properties under a usage name, with UsageName and HasProperties
 * taken from indexes 2 and 3.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOMPLEXPROPERTY extends IFCPROPERTY {
	protected IFCIDENTIFIER UsageName;
	protected List<IFCPROPERTY> HasProperties;

	/**
	 * Returns the stored list itself, which is null until setAllAttributes has run.
	 */
	public List<IFCPROPERTY> getHasProperties() {
		return HasProperties;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		UsageName = at(a, 2, IFCIDENTIFIER.class);
		HasProperties = at(a, 3, List.class);
	}
}
