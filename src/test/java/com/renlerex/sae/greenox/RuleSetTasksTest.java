/*
 * Checks that a rule set gathers default to-do tasks from its rules' parameters and also keeps a
 * task list of its own. One rule yields a classification task for each classification parameter
 * and an Excel import task for its requirements table. Four tasks are then set on the rule set.
 * getPluginTasks(false) returns three of them in the order given, and getPluginTasks(true) returns
 * four.
 */
package com.renlerex.sae.greenox;

import static org.junit.Assert.assertEquals;

import com.renlerex.constraints.construction.NumberOfComponentsInSpace;
import com.renlerex.saf.core.GenericPluginTask;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.plugins.checkingplugin.actions.ExcelDataImportPluginTask;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.EnumerationInputTask;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPluginTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The to-do tasks of a rule set come from its rules' parameters and its own task list. */
public class RuleSetTasksTest
{
	@Test
	public void tasksOfTheRulesAndUserTasksAreKept()
	{
		NumberOfComponentsInSpace rule = new NumberOfComponentsInSpace();
		ConstraintModel cset = new ConstraintModel();
		cset.add(rule);
		rule.getControlParameter("cpSpaceClassification").setValue("Rooms");
		rule.getControlParameter("cpComponentClassification").setValue("Furniture");

		Set<PluginTask> defaults = new HashSet<PluginTask>();
		cset.getDefaultPluginTasks(defaults);
		// Comparing as sets relies on the tasks' equals, so newly made tasks with the same name or
		// table must match the rule's own.
		assertEquals(new HashSet<PluginTask>(Arrays.asList(new ClassificationPluginTask("Rooms"),
			new ClassificationPluginTask("Furniture"),
			new ExcelDataImportPluginTask((TableParameter) rule.getControlParameter("cpRequirements")))), defaults);

		EnumerationInputTask use = new EnumerationInputTask();
		use.setPropertyName("Use");
		GenericPluginTask walls = new GenericPluginTask("Walls", "Check the walls");
		// The false list keeps the Rooms task, which matches a rule parameter, but omits the Doors
		// task, which matches none.
		cset.setPluginTasks(Arrays.asList(new ClassificationPluginTask("Rooms"), new ClassificationPluginTask("Doors"),
			use, walls));
		assertEquals(Arrays.asList(new ClassificationPluginTask("Rooms"), use, walls), cset.getPluginTasks(false));
		assertEquals(4, cset.getPluginTasks(true).size());
	}
}
