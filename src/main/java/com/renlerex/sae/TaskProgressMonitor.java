/*
 * Combines per-task fractional progress into one 0–100 status-bar progress over a fixed task
 * count. The constructor starts it, callers advance currentTask and report fractions via
 * setProgress, and close ends it; the returned range model routes each setValue into setProgress.
 */
package com.renlerex.sae;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;

import java.awt.Component;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;

/**
 * Simple progress monitor for multi-task progress monitoring. Can also be used as BoundedRangeModel in a JProgressBar.
 */
public class TaskProgressMonitor
{
	protected static int MAX_PROGRESS = 100;

	protected final int taskCount;
	protected int currentTask;

	private final Component parentComponent;
	private final String message;

	/**
	 * Initialized before the constructor body runs, so the startProgress call there can use it.
	 */
	private PerspectiveStatus status = Application.getApplication().getStatus();

	private class TaskBoundedRangeModel extends DefaultBoundedRangeModel
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void setValue(int value)
		{
			super.setValue(value);
			// Reports the new value as a fraction of this model's current maximum.
			setProgress(value, getMaximum());
		}
	}

	public TaskProgressMonitor(Component parentComponent, String message, int taskCount)
	{
		this.parentComponent = parentComponent;
		this.message = message;
		this.taskCount = taskCount;
		this.status.startProgress(message, MAX_PROGRESS);
	}

	public int getCurrentTask()
	{
		return currentTask;
	}

	public void setCurrentTask(int currentTask)
	{
		this.currentTask = currentTask;
	}

	public void moveToNextTask()
	{
		currentTask++;
	}

	public void setProgress(double progress)
	{
		// Clamping keeps one task's fraction from spilling into the next task's share.
		progress = Math.max(0, progress);
		progress = Math.min(1, progress);

		// With 4 tasks, currentTask 1 and progress 0.5: 0.25 + 0.125 = 0.375, reported as 37.
		double overallProgress = (double)currentTask / taskCount + progress / taskCount;
		progress = (int)(MAX_PROGRESS * overallProgress);
		status.updateProgress(message, (int)progress);
	}

	public void setProgress(int value, int max)
	{
		setProgress((double)value / max);
	}

	public String getMessage()
	{
		return message;
	}

	public void close()
	{
		status.endProgress(message);
	}

	public BoundedRangeModel getBoundedRangeModel()
	{
		return new TaskBoundedRangeModel();
	}
}
