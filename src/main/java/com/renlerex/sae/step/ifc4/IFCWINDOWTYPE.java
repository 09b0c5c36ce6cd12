/*
 * Adds four attributes at positions 9 to 12, after IFCBUILDINGELEMENTTYPE has read its own: type
 * and partitioning enumerations, an IFCBOOLEAN and an IFCLABEL. None of them has a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWINDOWTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCWINDOWTYPEENUM PredefinedType;
	protected IFCWINDOWTYPEPARTITIONINGENUM PartitioningType;
	protected IFCBOOLEAN ParameterTakesPrecedence;
	protected IFCLABEL UserDefinedPartitioningType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCWINDOWTYPEENUM.class);
		PartitioningType = at(a, 10, IFCWINDOWTYPEPARTITIONINGENUM.class);
		ParameterTakesPrecedence = at(a, 11, IFCBOOLEAN.class);
		UserDefinedPartitioningType = at(a, 12, IFCLABEL.class);
	}
}
