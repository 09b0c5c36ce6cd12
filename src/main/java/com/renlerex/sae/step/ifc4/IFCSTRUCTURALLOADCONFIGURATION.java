/*
 * Load configuration pairing a list of loads or results at position 1 with a nested list of length
 * measures at position 2; the name stays at position 0.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALLOADCONFIGURATION extends IFCSTRUCTURALLOAD {
	protected List<IFCSTRUCTURALLOADORRESULT> Values;
	protected List<List<IFCLENGTHMEASURE>> Locations;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Values = at(a, 1, List.class);
		Locations = at(a, 2, List.class);
	}
}
