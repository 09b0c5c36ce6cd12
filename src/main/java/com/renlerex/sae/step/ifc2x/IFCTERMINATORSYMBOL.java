/*
 * Annotation symbol occurrence linked to an annotated curve read from attribute position 3.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTERMINATORSYMBOL extends IFCANNOTATIONSYMBOLOCCURRENCE {
	protected IFCANNOTATIONCURVEOCCURRENCE AnnotatedCurve;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AnnotatedCurve = at(a, 3, IFCANNOTATIONCURVEOCCURRENCE.class);
	}
}
