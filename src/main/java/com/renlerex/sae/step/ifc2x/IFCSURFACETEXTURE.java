/*
 * Texture description with repeat flags for the S and T directions, a texture type and a 2D
 * transformation, read from positions 0 to 3 of the attribute list.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCSURFACETEXTURE extends SuperRoot {
	protected BOOLEAN RepeatS;
	protected BOOLEAN RepeatT;
	protected IFCSURFACETEXTUREENUM TextureType;
	protected IFCCARTESIANTRANSFORMATIONOPERATOR2D TextureTransform;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RepeatS = at(a, 0, BOOLEAN.class);
		RepeatT = at(a, 1, BOOLEAN.class);
		TextureType = at(a, 2, IFCSURFACETEXTUREENUM.class);
		TextureTransform = at(a, 3, IFCCARTESIANTRANSFORMATIONOPERATOR2D.class);
	}
}
