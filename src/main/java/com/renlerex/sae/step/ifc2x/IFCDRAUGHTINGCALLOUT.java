/*
 * Geometric representation item that takes its contents vector from position 0 of the attribute
 * list, after the parent has read its own attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDRAUGHTINGCALLOUT extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCDRAUGHTINGCALLOUTELEMENT_VECTOR Contents;
	/**
	 * setAllAttributes sets neither relationship vector, and being transient they are skipped by
	 * Java serialization.
	 */
	protected transient IFCDRAUGHTINGCALLOUTRELATIONSHIP_VECTOR IsRelatedFromCallout;
	protected transient IFCDRAUGHTINGCALLOUTRELATIONSHIP_VECTOR IsRelatedToCallout;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Contents = at(a, 0, IFCDRAUGHTINGCALLOUTELEMENT_VECTOR.class);
	}
}
