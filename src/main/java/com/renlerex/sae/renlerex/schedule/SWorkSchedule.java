package com.renlerex.sae.renlerex.schedule;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.renlerex.SEntity;

/**
 * SWorkSchedule is a technical class for handling work schedules.
 */

public class SWorkSchedule extends SEntity {
    
	/**
	 * Fixed serialization id. Changing it makes schedules serialized with the current value
	 * unreadable. These times are DoubleProperty, unlike the DateProperty used by SProcess.
	 */
	static final long serialVersionUID = 4168434255243582687L;

	/**
	 * Work schedule start time
	 */
	public  DoubleProperty  startTime = new  DoubleProperty( this );
	
	/**
	 * Work schedule end time
	 */
	public  DoubleProperty  endTime = new  DoubleProperty( this );
	
	/**
	 * Work schedule duration
	 */
	public  DoubleProperty  duration = new  DoubleProperty( this );
	
	
	/**
	 * Work schedule total float
	 */
	public  DoubleProperty  totalFloat = new  DoubleProperty( this );
}
