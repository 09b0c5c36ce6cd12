/*
 * Refraction element of a surface style holding two real values, the refraction index from
 * position 0 and the dispersion factor from position 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACESTYLEREFRACTION extends IFCPRESENTATIONITEM implements IFCSURFACESTYLEELEMENTSELECT {
	protected IFCREAL RefractionIndex;
	protected IFCREAL DispersionFactor;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RefractionIndex = at(a, 0, IFCREAL.class);
		DispersionFactor = at(a, 1, IFCREAL.class);
	}
}
