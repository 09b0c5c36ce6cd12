/*
 * Holds a list of layers from position 0 plus a name and description; getMaterialLayers returns
 * the stored list itself, so any change made through it, where the list allows one, reaches this
 * object.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALLAYERSET extends IFCMATERIALDEFINITION {
	protected List<IFCMATERIALLAYER> MaterialLayers;
	protected IFCLABEL LayerSetName;
	protected IFCTEXT Description;

	public List<IFCMATERIALLAYER> getMaterialLayers() {
		return MaterialLayers;
	}

	public IFCLABEL getLayerSetName() {
		return LayerSetName;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MaterialLayers = at(a, 0, List.class);
		LayerSetName = at(a, 1, IFCLABEL.class);
		Description = at(a, 2, IFCTEXT.class);
	}
}
