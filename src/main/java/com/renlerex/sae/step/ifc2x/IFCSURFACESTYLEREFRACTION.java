/*
 * Surface style element with a refraction index and a dispersion factor, both real values read
 * from positions 0 and 1.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCSURFACESTYLEREFRACTION extends SuperRoot implements IFCSURFACESTYLEELEMENTSELECT {
	protected IFCREAL RefractionIndex;
	protected IFCREAL DispersionFactor;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RefractionIndex = at(a, 0, IFCREAL.class);
		DispersionFactor = at(a, 1, IFCREAL.class);
	}
}
