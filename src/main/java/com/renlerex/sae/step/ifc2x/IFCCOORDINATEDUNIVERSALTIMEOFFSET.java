/*
 * Holds an hour offset, a minute offset and a sense, read from attribute positions 0, 1 and 2;
 * with no accessors declared, only setAllAttributes fills them here.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCOORDINATEDUNIVERSALTIMEOFFSET extends SuperRoot {
	protected IFCHOURINDAY HourOffset;
	protected IFCMINUTEINHOUR MinuteOffset;
	protected IFCAHEADORBEHIND Sense;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		HourOffset = at(a, 0, IFCHOURINDAY.class);
		MinuteOffset = at(a, 1, IFCMINUTEINHOUR.class);
		Sense = at(a, 2, IFCAHEADORBEHIND.class);
	}
}
