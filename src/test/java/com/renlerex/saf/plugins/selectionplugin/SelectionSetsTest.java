/*
 * Checks named selection sets in two places. On an SModel, they are changed through
 * SELECTION_SET_ACTIONS, survive Java serialization and lose deleted components. In the
 * SelectionPlugin instance, making one active fills the basket, while a listener records each
 * event type with its source. The second test removes its listener and clears the basket at the
 * end.
 */
package com.renlerex.saf.plugins.selectionplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.redox.SelectionSet;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin.SELECTION_SET_ACTIONS;
import com.renlerex.sai.pmi.IComponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class SelectionSetsTest
{
	/**
	 * A named set made from the basket is stored in the model, saving it replaces its contents
	 * with the basket, adding and removing merge, it is saved and read back with the project, and
	 * deleted components drop out of it.
	 */
	@Test
	public void namedSetsAreKeptInTheModel() throws Exception
	{
		SModel project = new SModel("project");
		SWall wall = new SWall();
		SSpace space = new SSpace();
		SSpace hall = new SSpace();
		project.add(wall);
		project.add(space);
		project.add(hall);
		SelectionSet<IComponent> set = new SelectionSet<IComponent>(Arrays.<IComponent> asList(wall, space));
		set.setName("Ground floor walls and spaces of the east wing");
		// The name is cut to its first 40 characters.
		assertEquals("Ground floor walls and spaces of the eas", set.getName());
		project.setModified(false);
		assertTrue(project.addSelectionSet(set));
		// Adding the same set a second time is refused and returns false.
		assertFalse(project.addSelectionSet(set));
		// setModified(false) above lets this check show that adding the set marked the project as
		// modified.
		assertTrue(project.isModified(false));

		// Each action returns whether the set changed: SET with other contents does; SET with the
		// same contents in another order does not; ADD of a present member does not; REMOVE, and
		// ADD of a new member, do, leaving space and wall.
		assertTrue(SELECTION_SET_ACTIONS.SET.operate(set, Arrays.<IComponent> asList(space, hall)));
		assertFalse(SELECTION_SET_ACTIONS.SET.operate(set, Arrays.<IComponent> asList(hall, space)));
		assertFalse(SELECTION_SET_ACTIONS.ADD.operate(set, Collections.<IComponent> singleton(hall)));
		assertTrue(SELECTION_SET_ACTIONS.REMOVE.operate(set, Collections.<IComponent> singleton(hall)));
		assertTrue(SELECTION_SET_ACTIONS.ADD.operate(set, Collections.<IComponent> singleton(wall)));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(project);
		}
		SModel read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			read = (SModel) in.readObject();
		}
		SelectionSet<IComponent>[] sets = read.getSelectionSets();
		assertEquals(1, sets.length);
		assertEquals(set.getName(), sets[0].getName());
		// find by id returns the read-back copies, and the set read back equals them rather than
		// the originals.
		assertEquals(new HashSet<Object>(Arrays.asList(read.find(wall.getId()), read.find(space.getId()))),
			sets[0]);

		wall.delete();
		// Deleting wall leaves it in the set until removeDeletedEntities drops it and reports the
		// change.
		assertTrue(set.removeDeletedEntities());
		assertEquals(Collections.singleton(space), set);
		assertTrue(project.removeSelectionSet(set));
		assertArrayEquals(new SelectionSet[0], project.getSelectionSets());
	}

	/**
	 * Making a set active fills the basket with it and is announced with the set; renaming
	 * is announced only when the name changes; leaving no active set is announced with the basket.
	 */
	@Test
	public void activeSetFillsTheBasket()
	{
		SelectionPlugin plugin = SelectionPlugin.getInstance();
		plugin.getApplyTo3DAction().setSelected(false);
		// Holds each event's type followed by its source, two entries per event.
		final List<Object> sources = new ArrayList<>();
		PlugInStateChangedListener listener = new PlugInStateChangedListener()
		{
			@Override
			public void plugInChanged(PluginStateChangedEvent event)
			{
				sources.add(((SelectionPluginStateChangedEvent) event).getType());
				sources.add(event.getSource());
			}
		};
		plugin.addPlugInStateChangedListener(listener);
		SWall wall = new SWall();
		SelectionSet<IComponent> set = new SelectionSet<IComponent>(Collections.<IComponent> singleton(wall));
		set.setName("Walls");
		plugin.setActiveSelectionSet(set);
		plugin.renameSelectionSet(set, "Walls");
		plugin.renameSelectionSet(set, "Outer walls");
		plugin.setActiveSelectionSet(null);
		plugin.removePlugInStateChangedListener(listener);

		assertEquals(Collections.singleton(wall), plugin.getSelection());
		assertEquals("Outer walls", set.getName());
		assertEquals(null, plugin.getActiveSelectionSet());
		// Making the set active yields two events: basket filled, with the plug-in as source, then
		// active set changed, with the set as source. Clearing the active set gives a change whose
		// source equals the basket, which still holds wall.
		assertEquals(Arrays.asList(SelectionPluginStateEventTypes.COMPONENTS_ADDED, plugin,
			SelectionPluginStateEventTypes.ACTIVE_SET_CHANGED, set,
			SelectionPluginStateEventTypes.SELECTION_SET_RENAMED, set,
			SelectionPluginStateEventTypes.ACTIVE_SET_CHANGED, plugin.getSelection()), sources);
		plugin.clearSelection();
	}
}
