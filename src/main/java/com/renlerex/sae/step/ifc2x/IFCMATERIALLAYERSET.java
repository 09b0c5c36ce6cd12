/*
 * Groups the material layers from position 0 under a label from position 1, keeping the vector as
 * read; the layer set usage class refers to one of these.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMATERIALLAYERSET extends SuperRoot implements IFCMATERIALSELECT {
	protected IFCMATERIALLAYER_VECTOR MaterialLayers;
	protected IFCLABEL LayerSetName;

	public IFCMATERIALLAYER_VECTOR getMaterialLayers() {
		return MaterialLayers;
	}

	public IFCLABEL getLayerSetName() {
		return LayerSetName;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MaterialLayers = at(a, 0, IFCMATERIALLAYER_VECTOR.class);
		LayerSetName = at(a, 1, IFCLABEL.class);
	}
}
