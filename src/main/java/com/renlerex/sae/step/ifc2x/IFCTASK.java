/*
 * Process subtype carrying task identity, status, work method, milestone flag and priority; only
 * status and priority have accessors, so the other three are set only through setAllAttributes.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import com.renlerex.ifc.ifc.INTEGER;
import java.util.List;

public class IFCTASK extends IFCPROCESS {
	protected IFCIDENTIFIER TaskId;
	protected IFCLABEL Status;
	protected IFCLABEL WorkMethod;
	protected BOOLEAN IsMilestone;
	protected INTEGER Priority;

	public IFCLABEL getStatus() {
		return Status;
	}

	public void setStatus(IFCLABEL value) {
		Status = value;
	}

	public INTEGER getPriority() {
		return Priority;
	}

	public void setPriority(INTEGER value) {
		Priority = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Task fields take positions 5 through 9 in declaration order; positions below 5 are not
		// read by this class and are left to the parent call.
		TaskId = at(a, 5, IFCIDENTIFIER.class);
		Status = at(a, 6, IFCLABEL.class);
		WorkMethod = at(a, 7, IFCLABEL.class);
		IsMilestone = at(a, 8, BOOLEAN.class);
		Priority = at(a, 9, INTEGER.class);
	}
}
