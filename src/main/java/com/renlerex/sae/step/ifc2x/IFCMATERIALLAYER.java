/*
 * Describes one layer by its material, positive thickness and a logical ventilation flag from
 * positions 0 to 2, and counts as a material selection.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMATERIALLAYER extends SuperRoot implements IFCMATERIALSELECT, IFCOBJECTREFERENCESELECT {
	protected IFCMATERIAL Material;
	protected IFCPOSITIVELENGTHMEASURE LayerThickness;
	protected IFCLOGICAL IsVentilated;
	/**
	 * Transient link to a layer set; setAllAttributes leaves it unread, and default serialization
	 * skips it.
	 */
	protected transient IFCMATERIALLAYERSET ToMaterialLayerSet;

	public IFCMATERIAL getMaterial() {
		return Material;
	}

	public IFCPOSITIVELENGTHMEASURE getLayerThickness() {
		return LayerThickness;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Material = at(a, 0, IFCMATERIAL.class);
		LayerThickness = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
		IsVentilated = at(a, 2, IFCLOGICAL.class);
	}
}
