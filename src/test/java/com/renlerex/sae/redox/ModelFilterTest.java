/*
 * Builds a model of three spaces named A, B and C. It then collects, through Model.getEntities,
 * the spaces each combined filter accepts, in enumeration order. nameIs wraps a name test as a
 * filter, and select drains the enumeration into a list. Worked case: (A or B) and not B leaves
 * only A.
 */
package com.renlerex.sae.redox;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

public class ModelFilterTest
{
	private static EntityFilterInterface nameIs(String name)
	{
		// Casts to SSpace, so the filter only fits space enumerations; calling equals on the given
		// name means a space with a null name is rejected rather than failing.
		return e -> name.equals(((SSpace) e).name.getValue());
	}

	private static List<Entity> select(Model model, EntityFilterInterface filter)
	{
		List<Entity> result = new ArrayList<Entity>();
		for (Enumeration<SSpace> e = model.getEntities(SSpace.class, filter); e.hasMoreElements();)
		{
			result.add(e.nextElement());
		}
		return result;
	}

	/** And, Or and Not filters combined select the spaces of a model; an empty Or restricts nothing, an empty And neither. */
	@Test
	public void combinedFiltersSelectEntitiesOfModel()
	{
		SModel model = new SModel("m");
		SSpace[] spaces = new SSpace[3];
		for (int i = 0; i < spaces.length; i++)
		{
			spaces[i] = new SSpace();
			model.add(spaces[i]);
			// Names are 'A' + i, so spaces 0, 1 and 2 get A, B and C.
			spaces[i].name.setValue(String.valueOf((char) ('A' + i)), true);
		}
		OrFilter aOrB = new OrFilter();
		aOrB.addFilter(nameIs("A"));
		aOrB.addFilter(nameIs("B"));
		AndFilter aOrBButNotB = new AndFilter();
		aOrBButNotB.addFilter(aOrB);
		aOrBButNotB.addFilter(new NotFilter(nameIs("B")));
		assertEquals(Collections.singletonList(spaces[0]), select(model, aOrBButNotB));

		AndFilter withEmptyOr = new AndFilter();
		withEmptyOr.addFilter(new OrFilter());
		withEmptyOr.addFilter(nameIs("C"));
		assertEquals(Collections.singletonList(spaces[2]), select(model, withEmptyOr));
		// The expected list is in insertion order, so the enumeration is expected to keep the
		// order in which the spaces were added.
		assertEquals(Arrays.asList(spaces), select(model, new AndFilter()));
	}
}
