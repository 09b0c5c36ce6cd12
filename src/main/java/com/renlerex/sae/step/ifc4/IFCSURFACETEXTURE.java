/*
 * Texture record reading S and T repeat flags, a mode identifier, a 2D transformation and a
 * parameter list from positions 0 to 4.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACETEXTURE extends IFCPRESENTATIONITEM {
	protected IFCBOOLEAN RepeatS;
	protected IFCBOOLEAN RepeatT;
	protected IFCIDENTIFIER Mode;
	protected IFCCARTESIANTRANSFORMATIONOPERATOR2D TextureTransform;
	protected List<IFCIDENTIFIER> Parameter;
	/**
	 * These two back-reference lists are transient and are not set by setAllAttributes.
	 */
	protected transient List<IFCTEXTURECOORDINATE> IsMappedBy;
	protected transient List<IFCSURFACESTYLEWITHTEXTURES> UsedInStyles;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RepeatS = at(a, 0, IFCBOOLEAN.class);
		RepeatT = at(a, 1, IFCBOOLEAN.class);
		Mode = at(a, 2, IFCIDENTIFIER.class);
		TextureTransform = at(a, 3, IFCCARTESIANTRANSFORMATIONOPERATOR2D.class);
		Parameter = at(a, 4, List.class);
	}
}
