/*
 * Relationship that links a depending and a dependant property and carries a text expression, read
 * from indexes 2 to 4 after the inherited attributes. No getters are provided.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTYDEPENDENCYRELATIONSHIP extends IFCRESOURCELEVELRELATIONSHIP {
	protected IFCPROPERTY DependingProperty;
	protected IFCPROPERTY DependantProperty;
	protected IFCTEXT Expression;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DependingProperty = at(a, 2, IFCPROPERTY.class);
		DependantProperty = at(a, 3, IFCPROPERTY.class);
		Expression = at(a, 4, IFCTEXT.class);
	}
}
