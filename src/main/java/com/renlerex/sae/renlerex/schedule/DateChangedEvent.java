package com.renlerex.sae.renlerex.schedule;

import java.util.Date;
import java.util.EventObject;

/**
 * Tells that the current date of a schedule animator changed.
 */
public class DateChangedEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final Date date;

	public DateChangedEvent(ScheduleAnimator source, Date date)
	{
		super(source);
		this.date = date;
	}

	public Date getDate()
	{
		return date;
	}
}
