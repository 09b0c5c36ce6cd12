/*
 * Builds a model of two walls, two spaces and a door, and checks which of them a TotalFilter
 * admits. The filters start with a plain class filter for SSpace from FilteringUtils. Name
 * conditions with include, exclude and ignore states are then added for walls, spaces and the
 * door, so that each state is exercised.
 */
package com.renlerex.saf.plugins.filteringplugin;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter.FilterState;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Test;

/** Filters of class and property conditions, combined as the filter view and rule parameters do. */
public class FilteringTest
{
	/**
	 * A space's name is set through its name field, and any other entity's name through its label.
	 */
	private static <T extends SEntity> T add(SModel model, T entity, String name)
	{
		model.add(entity);
		if (entity instanceof SSpace) {
			((SSpace) entity).name.setValue(name);
		} else {
			entity.label.setValue(name);
		}
		return entity;
	}

	private static ClassAndPropertyFilter nameFilter(Class<? extends SEntity> clazz, FilterState state,
		OperatorInterface operator, Object target)
	{
		ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
		filter.setClazz(clazz);
		filter.setFilterState(state);
		filter.setPropertyReference(new IdentificationPropertyReference(IdentificationType.NAME));
		filter.setOperator(operator);
		filter.setTargetValue(target);
		return filter;
	}

	@Test
	public void classAndPropertyConditionsPickTheComponents()
	{
		SModel model = new SModel("Filtering");
		SWall outer = add(model, new SWall(), "Exterior wall 300");
		add(model, new SWall(), "Partition");
		SSpace office = add(model, new SSpace(), "Office 12");
		add(model, new SSpace(), "Stair A");
		add(model, new SDoor(), "Exterior door");

		// Expected result: "Exterior wall 300" is included by CONTAINS, and "Partition" is not
		// included. "Office 12" is admitted by the SSpace class filter, and "Stair A" is excluded
		// by MATCHES "stair*". The door, whose class has only an ignore condition, is not in the
		// result.
		Vector<ClassAndPropertyFilter> filters = FilteringUtils.convertClassesToClassFilters(new Class[] { SSpace.class });
		filters.add(nameFilter(SWall.class, FilterState.include, Operators.CONTAINS, "exterior"));
		filters.add(nameFilter(SSpace.class, FilterState.exclude, Operators.MATCHES, "stair*"));
		filters.add(nameFilter(SDoor.class, FilterState.ignore, Operators.CONTAINS, "door"));

		SEntity[] found = model.findAll(SEntity.class, new TotalFilter(filters));
		assertEquals(new HashSet<SEntity>(Arrays.asList(outer, office)), new HashSet<SEntity>(Arrays.asList(found)));
	}
}
