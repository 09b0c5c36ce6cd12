package com.renlerex.sae.renlerex.schedule;

import com.renlerex.sae.redox.DateProperty;
import com.renlerex.sae.renlerex.SEntity;

/**
 * SProcess is a technical class for handling processes.
 */

public class SProcess extends SEntity {


	/**
	 * Fixed serialization id. SWorkTask inherits startTime and endTime, which the animator reads
	 * as milestones.
	 */
	static final long serialVersionUID = 8336751784706248813L;
	
	/**
	 * Work schedule task start time
	 */
	public  DateProperty  startTime = new  DateProperty( this );

	/**
	 * Work schedule task end time
	 */
	public  DateProperty  endTime = new  DateProperty( this );


}
