package com.renlerex.sae.renlerex.schedule;

import com.renlerex.sae.renlerex.SEntity;

/**
 * SWorkScheduleElement is a technical class for handling work schedules' elements.
 *
 */

public class SWorkScheduleElement extends SEntity {
    
	/**
	 * Fixed serialization id. Changing it breaks reading previously serialized instances.
	 */
	static final long serialVersionUID = -3100162441781609750L;
}
