/*
 * Representation item that keeps layer-assignment and styled-item lists and hands the styled list
 * out without nulls.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.Collections;
import java.util.List;

public class IFCREPRESENTATIONITEM extends SuperRoot implements IFCLAYEREDITEM {
	protected transient List<IFCPRESENTATIONLAYERASSIGNMENT> LayerAssignment;
	protected transient List<IFCSTYLEDITEM> StyledByItem;

	/**
	 * When StyledByItem is unset this returns the immutable Collections empty list, so callers can
	 * loop with no null check but cannot add to it.
	 */
	public List<IFCSTYLEDITEM> getStyledByItem() {
		return StyledByItem != null ? StyledByItem : Collections.<IFCSTYLEDITEM>emptyList();
	}
}
