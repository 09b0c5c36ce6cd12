package com.renlerex.saf.plugins.classificationplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The task name and description getters give the task's own (user-set) values. */
public class ClassificationPluginTaskTest
{
	@Test
	public void taskNameAndDescriptionComeFromTheTask()
	{
		ClassificationPluginTask task = new ClassificationPluginTask("Rooms");
		task.setName(" Room check ");
		task.setDescription("All rooms classified");
		assertEquals("Room check", task.getTaskName());
		assertEquals("All rooms classified", task.getTaskDescription());
	}
}
