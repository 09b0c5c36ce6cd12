/*
 * Fills an event type from a positional attribute list. After the parent's fields, positions 9, 10
 * and 11 give the predefined type, trigger type and user-defined trigger label; unlike IFCEVENT,
 * it has no occurrence time.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEVENTTYPE extends IFCTYPEPROCESS {
	protected IFCEVENTTYPEENUM PredefinedType;
	protected IFCEVENTTRIGGERTYPEENUM EventTriggerType;
	protected IFCLABEL UserDefinedEventTriggerType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCEVENTTYPEENUM.class);
		EventTriggerType = at(a, 10, IFCEVENTTRIGGERTYPEENUM.class);
		UserDefinedEventTriggerType = at(a, 11, IFCLABEL.class);
	}
}
