/*
 * Holds hour, minute and second components plus a time zone offset and a daylight saving offset,
 * read from positions 0 to 4; the class can stand as a date-time or object reference selection.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCLOCALTIME extends SuperRoot implements IFCDATETIMESELECT, IFCOBJECTREFERENCESELECT {
	protected IFCHOURINDAY HourComponent;
	protected IFCMINUTEINHOUR MinuteComponent;
	protected IFCSECONDINMINUTE SecondComponent;
	protected IFCCOORDINATEDUNIVERSALTIMEOFFSET Zone;
	protected IFCDAYLIGHTSAVINGHOUR DaylightSavingOffset;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		HourComponent = at(a, 0, IFCHOURINDAY.class);
		MinuteComponent = at(a, 1, IFCMINUTEINHOUR.class);
		SecondComponent = at(a, 2, IFCSECONDINMINUTE.class);
		Zone = at(a, 3, IFCCOORDINATEDUNIVERSALTIMEOFFSET.class);
		DaylightSavingOffset = at(a, 4, IFCDAYLIGHTSAVINGHOUR.class);
	}
}
