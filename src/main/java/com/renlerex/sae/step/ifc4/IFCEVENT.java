/*
 * Fills an event from a positional attribute list. After the parent's fields, positions 7 to 10
 * supply, in order, the predefined type, the trigger type, the user-defined trigger label and the
 * occurrence time.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEVENT extends IFCPROCESS {
	protected IFCEVENTTYPEENUM PredefinedType;
	protected IFCEVENTTRIGGERTYPEENUM EventTriggerType;
	protected IFCLABEL UserDefinedEventTriggerType;
	protected IFCEVENTTIME EventOccurenceTime;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 7, IFCEVENTTYPEENUM.class);
		EventTriggerType = at(a, 8, IFCEVENTTRIGGERTYPEENUM.class);
		UserDefinedEventTriggerType = at(a, 9, IFCLABEL.class);
		EventOccurenceTime = at(a, 10, IFCEVENTTIME.class);
	}
}
