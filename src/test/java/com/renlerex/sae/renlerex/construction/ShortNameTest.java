package com.renlerex.sae.renlerex.construction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShortNameTest
{
	/**
	 * Sub-models without a short name are lettered in their order; a short name set by the
	 * user shows before the model's name and before its components' names at once.
	 */
	@Test
	public void shortNamePrefixesModelAndComponentNames()
	{
		SModel project = new SModel("project");
		SModel architecture = new SModel("house");
		SModel structure = new SModel("frame");
		project.add(architecture);
		project.add(structure);
		SWall wall = new SWall();
		structure.add(wall);
		assertEquals("A", architecture.getShortName());
		assertEquals("(B) frame", structure.getDisplayName());
		assertTrue(wall.getDisplayName().startsWith("(B) "));

		structure.setShortName("RAK");
		assertEquals("(RAK) frame", structure.getDisplayName());
		assertTrue(wall.getDisplayName(), wall.getDisplayName().startsWith("(RAK) "));
	}
}
