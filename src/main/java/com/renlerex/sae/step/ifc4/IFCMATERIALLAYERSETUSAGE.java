/*
 * Applies a layer set to an element through the set, an axis, a direction sense, an offset from
 * the reference line and a reference extent, read from positions 0 to 4. Only the set has a
 * getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALLAYERSETUSAGE extends IFCMATERIALUSAGEDEFINITION {
	protected IFCMATERIALLAYERSET ForLayerSet;
	protected IFCLAYERSETDIRECTIONENUM LayerSetDirection;
	protected IFCDIRECTIONSENSEENUM DirectionSense;
	/**
	 * Typed as a plain length, while ReferenceExtent uses the positive length type.
	 */
	protected IFCLENGTHMEASURE OffsetFromReferenceLine;
	protected IFCPOSITIVELENGTHMEASURE ReferenceExtent;

	public IFCMATERIALLAYERSET getForLayerSet() {
		return ForLayerSet;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ForLayerSet = at(a, 0, IFCMATERIALLAYERSET.class);
		LayerSetDirection = at(a, 1, IFCLAYERSETDIRECTIONENUM.class);
		DirectionSense = at(a, 2, IFCDIRECTIONSENSEENUM.class);
		OffsetFromReferenceLine = at(a, 3, IFCLENGTHMEASURE.class);
		ReferenceExtent = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
	}
}
