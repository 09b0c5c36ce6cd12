/*
 * Extends IFCBUILDINGELEMENT with five attributes taken from positions 8 to 12 of the attribute
 * list, after the superclass has read its own. Only the overall height and width have getters. The
 * type, partitioning and user-defined label stay in protected fields, which only this package and
 * subclasses can reach.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWINDOW extends IFCBUILDINGELEMENT {
	protected IFCPOSITIVELENGTHMEASURE OverallHeight;
	protected IFCPOSITIVELENGTHMEASURE OverallWidth;
	protected IFCWINDOWTYPEENUM PredefinedType;
	protected IFCWINDOWTYPEPARTITIONINGENUM PartitioningType;
	protected IFCLABEL UserDefinedPartitioningType;

	public IFCPOSITIVELENGTHMEASURE getOverallHeight() {
		return OverallHeight;
	}

	public IFCPOSITIVELENGTHMEASURE getOverallWidth() {
		return OverallWidth;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OverallHeight = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		OverallWidth = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		PredefinedType = at(a, 10, IFCWINDOWTYPEENUM.class);
		PartitioningType = at(a, 11, IFCWINDOWTYPEPARTITIONINGENUM.class);
		UserDefinedPartitioningType = at(a, 12, IFCLABEL.class);
	}
}
