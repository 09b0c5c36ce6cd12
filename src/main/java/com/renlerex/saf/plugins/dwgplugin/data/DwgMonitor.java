/*
 * Reports DWG progress through the application's status under one fixed message: start opens
 * progress with a maximum, increment adds units to a running total and reports it, and end closes
 * it.
 */
package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.plugins.dwgplugin.DwgProgressInterface;

public class DwgMonitor implements DwgProgressInterface
{

	private PerspectiveStatus status;
	private String message;
	protected int currentTask;
	private int progressValue = 0;

	public DwgMonitor(final String message, final int maxTasks)
	{
		status = Application.getApplication().getStatus();
		this.message = message;
	}

	@Override
	public void start(final int max)
	{
		status.startProgress(message, max);
	}

	@Override
	public boolean increment(final int units)
	{
		final boolean isWorking = true;
		if (isWorking)
		{
			// The total accumulates across calls, e.g. increments of 3 then 5 report 3 then 8;
			// start does not reset it.
			progressValue += units;
			status.updateProgress(message, progressValue);
		}
		else
			end();

		return isWorking;
	}

	@Override
	public void end()
	{
		status.endProgress(message);
	}
}
