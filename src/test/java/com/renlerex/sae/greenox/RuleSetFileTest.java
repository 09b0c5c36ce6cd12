/*
 * Round-trips a rule set through one zip entry of Java serialization. ruleSet builds a top model
 * holding a rule and a nested model with a disabled counting rule. save writes the set into a
 * single entry, and open reads the first entry, clears the modified flag and rebuilds the
 * calculators. One test checks that rules, parameters, enabled states and plugin tasks come back.
 * The other checks that a task no rule asks for is not written, and that clearing the top set's
 * flag also clears the nested one.
 */
package com.renlerex.sae.greenox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.constraints.construction.ComponentsMustBeRelatedToSpace;
import com.renlerex.constraints.construction.NumberOfComponentsInSpace;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.EnumerationInputTask;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPluginTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * A rule set file is one zip entry holding the serialized rule set, written as
 * Model.saveModel writes it and read as Model.openModel reads it (SAEObjectInputStream itself
 * resolves classes through Application.getClassLoader, which reads Session).
 */
public class RuleSetFileTest
{
	private static ConstraintModel ruleSet()
	{
		ConstraintModel cset = new ConstraintModel();
		cset.setDescriptiveName("Spaces");
		ComponentsMustBeRelatedToSpace related = new ComponentsMustBeRelatedToSpace();
		cset.add(related);
		related.getControlParameter("checkDoors").setValue(Boolean.TRUE);
		ConstraintModel furniture = new ConstraintModel();
		cset.add(furniture);
		NumberOfComponentsInSpace count = new NumberOfComponentsInSpace();
		furniture.add(count);
		// These classification values tie the counting rule to "Rooms", the only classification
		// task that survives saving in the second test.
		count.getControlParameter("cpSpaceClassification").setValue("Rooms");
		count.getControlParameter("cpComponentClassification").setValue("Furniture");
		// Only the nested rule is disabled. The tests expect its model to report DISABLED and the
		// top model, which also holds an enabled rule, to report −1.
		count.setEnabledState(ConstraintControlInterface.DISABLED);
		return cset;
	}

	private static byte[] save(ConstraintModel cset) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Only one entry is written, and open reads the first entry without checking its name.
			zip.putNextEntry(new ZipEntry("Spaces.cset"));
			ObjectOutputStream out = new ObjectOutputStream(zip);
			out.writeObject(cset);
			// The flush pushes buffered object data into the entry before the try closes the zip
			// and finishes the archive.
			out.flush();
		}
		// Read only after the try has closed the zip, so the bytes hold a complete archive.
		return bytes.toByteArray();
	}

	private static ConstraintModel open(byte[] file) throws Exception
	{
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file));
		// Moves the stream to the first entry; the returned entry is not used.
		zip.getNextEntry();
		ConstraintModel cset = (ConstraintModel) new ObjectInputStream(zip).readObject();
		// After reading, the modified flag is cleared and then the calculators are rebuilt, in
		// that order.
		cset.setModified(false);
		cset.setCalculators();
		return cset;
	}

	@Test
	public void openedRuleSetHasItsRulesParametersAndTasks() throws Exception
	{
		ConstraintModel saved = ruleSet();
		EnumerationInputTask use = new EnumerationInputTask();
		use.setPropertyName("Use");
		// The opened set must return tasks equal to these, so both task types compare by value
		// rather than by identity.
		saved.setPluginTasks(Arrays.<PluginTask>asList(use, new ClassificationPluginTask("Rooms")));

		ConstraintModel cset = open(save(saved));
		assertEquals("Spaces", cset.getDesciptiveName());
		assertEquals(Boolean.TRUE, cset.find(ComponentsMustBeRelatedToSpace.class).getControlParameter("checkDoors").getValue());
		ConstraintModel furniture = cset.find(ConstraintModel.class);
		NumberOfComponentsInSpace count = furniture.find(NumberOfComponentsInSpace.class);
		assertEquals("Furniture", count.getControlParameter("cpComponentClassification").getValue());
		assertEquals(ConstraintControlInterface.DISABLED, furniture.getEnabledState());
		// The top model holds one enabled and one disabled part and reports −1.
		assertEquals(-1, cset.getEnabledState());
		assertEquals(Arrays.<PluginTask>asList(use, new ClassificationPluginTask("Rooms")), cset.getPluginTasks());
		// Because open cleared the flag, the opened set reports no change.
		assertFalse(cset.isModified(true));
	}

	@Test
	public void savedRuleSetDropsTasksNoRuleAsksForAndIsNoLongerModified() throws Exception
	{
		ConstraintModel cset = ruleSet();
		cset.setPluginTasks(Arrays.<PluginTask>asList(new ClassificationPluginTask("Rooms"),
			new ClassificationPluginTask("Doors")));
		// The whole set is cleared, then only the nested model's parameters are marked.
		// isModified(true) on the top set must still see that change.
		cset.setModified(false);
		ConstraintModel furniture = cset.find(ConstraintModel.class);
		furniture.setParametersModified(true);
		assertTrue(cset.isModified(true));

		byte[] file = save(cset);
		// Clearing the top set's flag after saving also clears the nested model's parameter flag,
		// as the last assertion checks.
		cset.setModified(false);
		// The "Doors" task is not written because no rule asks for it, so only "Rooms" comes back.
		assertEquals(Arrays.<PluginTask>asList(new ClassificationPluginTask("Rooms")), open(file).getPluginTasks());
		assertFalse(cset.isModified(true));
		assertFalse(furniture.isParametersModified(false));
	}
}
