/*
 * Records an interference between two elements. It holds the pair at positions 4 and 5, the
 * interference geometry at 6, a type identifier at 7 and an implied-order LOGICAL value at 8.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.LOGICAL;
import java.util.List;

public class IFCRELINTERFERESELEMENTS extends IFCRELCONNECTS {
	protected IFCELEMENT RelatingElement;
	protected IFCELEMENT RelatedElement;
	protected IFCCONNECTIONGEOMETRY InterferenceGeometry;
	protected IFCIDENTIFIER InterferenceType;
	protected LOGICAL ImpliedOrder;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingElement = at(a, 4, IFCELEMENT.class);
		RelatedElement = at(a, 5, IFCELEMENT.class);
		InterferenceGeometry = at(a, 6, IFCCONNECTIONGEOMETRY.class);
		InterferenceType = at(a, 7, IFCIDENTIFIER.class);
		ImpliedOrder = at(a, 8, LOGICAL.class);
	}
}
