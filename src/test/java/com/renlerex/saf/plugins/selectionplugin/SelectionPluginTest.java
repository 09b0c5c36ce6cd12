/*
 * Drives the SelectionPlugin instance through basket changes while a listener records each
 * announced event type. Also checks that the search-to-selection filter, reached by reflection,
 * matches a name containing square brackets. The 3D apply action is switched off before any
 * change, and the basket test ends with the basket cleared.
 */
package com.renlerex.saf.plugins.selectionplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.selectionplugin.actions.SearchToSelectionAction;
import com.renlerex.sai.pmi.IComponent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class SelectionPluginTest
{
	/**
	 * The selection basket is set, added to, taken from and cleared through the plug-in, each
	 * change that alters the basket is announced once, and the clear action follows the basket.
	 */
	@Test
	public void basketChangesAreAnnouncedOnlyWhenTheyChangeIt()
	{
		SelectionPlugin plugin = SelectionPlugin.getInstance();
		plugin.getApplyTo3DAction().setSelected(false);
		final List<SelectionPluginStateEventTypes> events = new ArrayList<>();
		plugin.addPlugInStateChangedListener(new PlugInStateChangedListener()
		{
			@Override
			public void plugInChanged(PluginStateChangedEvent event)
			{
				events.add(((SelectionPluginStateChangedEvent) event).getType());
			}
		});
		SWall wall = new SWall();
		SSpace space = new SSpace();
		SSpace other = new SSpace();

		plugin.setSelection(Arrays.<IComponent> asList(wall, space));
		// Neither this reordered set nor re-adding wall below changes the basket, so neither is
		// announced.
		plugin.setSelection(Arrays.<IComponent> asList(space, wall));
		plugin.addToSelection(Arrays.<IComponent> asList(wall));
		plugin.addToSelection(Arrays.<IComponent> asList(other));
		plugin.removeFromSelection(Arrays.<IComponent> asList(wall));
		assertEquals(new HashSet<IComponent>(Arrays.asList(space, other)), plugin.getSelection());
		assertTrue(plugin.getClearSelectionAction().isEnabled());
		// Replacing space with wall is announced as a single COMPONENTS_ADDED, the fourth recorded
		// event.
		plugin.setSelection(Arrays.<IComponent> asList(other, wall));
		assertEquals(new HashSet<IComponent>(Arrays.asList(other, wall)), plugin.getSelection());
		plugin.clearSelection();

		assertTrue(plugin.getSelection().isEmpty());
		// There are five events in all: the first set, adding other, removing wall, the
		// replacement and the clear.
		assertEquals(Arrays.asList(SelectionPluginStateEventTypes.COMPONENTS_ADDED,
			SelectionPluginStateEventTypes.COMPONENTS_ADDED, SelectionPluginStateEventTypes.COMPONENTS_REMOVED,
			SelectionPluginStateEventTypes.COMPONENTS_ADDED, SelectionPluginStateEventTypes.SELECTION_CLEARED),
			events);
		assertTrue(!plugin.getClearSelectionAction().isEnabled());
	}

	/**
	 * The search to selection takes a word literally apart from its wildcards: a space named with
	 * square brackets is found by that name.
	 */
	@Test
	public void searchFindsANameWithSquareBrackets() throws Exception
	{
		SModel project = new SModel("project");
		project.setDomain(BuildingIndustryDomains.ARCHITECTURE);
		SSpace store = new SSpace();
		store.name.setValue("Store[B]");
		project.add(store);
		// EntitySearchFilter is a private nested class, so its String[] constructor is made
		// accessible through reflection.
		Constructor<?> filter = Class.forName(SearchToSelectionAction.class.getName() + "$EntitySearchFilter")
			.getDeclaredConstructor(String[].class);
		filter.setAccessible(true);

		// The array is cast to Object so that newInstance takes it as the single constructor
		// argument instead of spreading it as varargs.
		assertTrue(((EntityFilterInterface) filter.newInstance((Object) new String[] {"Store[B]"})).accept(store));
	}
}
