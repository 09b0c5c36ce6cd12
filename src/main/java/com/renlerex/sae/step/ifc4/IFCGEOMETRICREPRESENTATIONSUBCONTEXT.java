/*
 * Extends a geometric context with a parent context, target scale, target view and user-defined
 * view label, read from positions 6 to 9. It reads them after the inherited call has filled
 * positions 2 to 5. Because ParentContext is itself typed as a context, it can hold another
 * subcontext.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCGEOMETRICREPRESENTATIONSUBCONTEXT extends IFCGEOMETRICREPRESENTATIONCONTEXT {
	protected IFCGEOMETRICREPRESENTATIONCONTEXT ParentContext;
	protected IFCPOSITIVERATIOMEASURE TargetScale;
	protected IFCGEOMETRICPROJECTIONENUM TargetView;
	protected IFCLABEL UserDefinedTargetView;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ParentContext = at(a, 6, IFCGEOMETRICREPRESENTATIONCONTEXT.class);
		TargetScale = at(a, 7, IFCPOSITIVERATIOMEASURE.class);
		TargetView = at(a, 8, IFCGEOMETRICPROJECTIONENUM.class);
		UserDefinedTargetView = at(a, 9, IFCLABEL.class);
	}
}
