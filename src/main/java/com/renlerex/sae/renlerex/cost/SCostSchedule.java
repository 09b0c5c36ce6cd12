package com.renlerex.sae.renlerex.cost;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.renlerex.SEntity;

/**
 * SCostSchedule is a technical class for handling cost schedules.
 */

public class SCostSchedule extends SEntity {
    
	/**
	 * Fixed serialization id. Changing it breaks reading instances serialized with this value.
	 */
	static final long serialVersionUID = -3737525422350967372L;
	
	/**
	 * Total cost of all cost elements
	 */
	public DoubleProperty  totalCost = new DoubleProperty( this );
	
}
