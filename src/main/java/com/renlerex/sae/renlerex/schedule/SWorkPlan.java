package com.renlerex.sae.renlerex.schedule;

import com.renlerex.sae.renlerex.SEntity;

/**
 * SWorkPlan is a technical class for handling work plans.
 */

public class SWorkPlan extends SEntity {
    
	/**
	 * Fixed serialization id. Changing it breaks reading previously serialized instances.
	 */
	static final long serialVersionUID = -5752753149014778542L;

	/**
	 * Constructor
	 */
    public SWorkPlan() {
        super();
    }
    
}
