package com.renlerex.sae.renlerex.schedule;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;

/**
 * SWorkTask can contain common work task attributes.
 * Derived entities can contain more specific information.
 */

public class SWorkTask extends SProcess{

	/**
	 * Fixed serialization id. Tasks need valid startTime and endTime from SProcess to supply
	 * milestones to ScheduleAnimator; tasks without both are skipped.
	 */
	static final long serialVersionUID = -4895456795210950832L;

	/**
	 * Amount of work for the work task.
	 */
	public  DoubleProperty work = new DoubleProperty(this);

	/**
	 * WBS code of the work task
	 */
	public StringProperty wbs = new StringProperty(this);

	/**
	 * PropertySet containing the attributes of the work task
	 */
	public PropertySet attributes = new PropertySet(this);
}
