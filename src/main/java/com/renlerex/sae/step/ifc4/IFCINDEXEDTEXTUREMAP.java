/*
 * Ties a tessellated face set (position 1) to a texture vertex list (position 2), read after the
 * parent call fills its own fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCINDEXEDTEXTUREMAP extends IFCTEXTURECOORDINATE {
	protected IFCTESSELLATEDFACESET MappedTo;
	protected IFCTEXTUREVERTEXLIST TexCoords;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MappedTo = at(a, 1, IFCTESSELLATEDFACESET.class);
		TexCoords = at(a, 2, IFCTEXTUREVERTEXLIST.class);
	}
}
