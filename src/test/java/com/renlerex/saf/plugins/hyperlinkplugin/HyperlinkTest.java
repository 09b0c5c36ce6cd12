/*
 * Checks the two ways a hyperlink reaches components. The first is a template: its filter, a wall
 * class filter narrowed by a name condition, selects components in the model, and its script
 * builds each one's URL. The second is a Hyperlink holding ClassAndIdentityFilters that admit one
 * class with one type code. Lookups with hasFilter match by value. A copied link keeps filters
 * separate from the original's.
 */
package com.renlerex.saf.plugins.hyperlinkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** Hyperlinks reach components through filters: a template's filter, or a class and type. */
public class HyperlinkTest
{
	/**
	 * Adds an entity to the model with a label and a type. The type may be null.
	 */
	private static <T extends SEntity> T add(SModel model, T entity, String label, SType type)
	{
		model.add(entity);
		entity.label.setValue(label);
		entity.type.setValue(type);
		return entity;
	}

	private static SType type(SModel model, String code)
	{
		SType type = new SType();
		model.add(type);
		type.code.setValue(code);
		return type;
	}

	@Test
	public void aTemplateGivesTheComponentsItsFilterAdmitsTheirOwnLink()
	{
		SModel model = new SModel("Hyperlinks");
		SType w300 = type(model, "W300");
		SWall outer = add(model, new SWall(), "Exterior wall", w300);
		add(model, new SWall(), "Partition", type(model, "W100"));
		add(model, new SSlab(), "Exterior slab", null);

		// The SWall class filter becomes a wall-and-name condition once a reference, an operator
		// and a target are set on it.
		Vector<ClassAndPropertyFilter> filters = FilteringUtils.convertClassesToClassFilters(new Class[] { SWall.class });
		ClassAndPropertyFilter name = filters.get(0);
		name.setPropertyReference(new IdentificationPropertyReference(IdentificationType.NAME));
		name.setOperator(Operators.CONTAINS);
		name.setTargetValue("exterior");
		HyperlinkTemplate template = new HyperlinkTemplate("Data sheet", null, filters, null);
		template.setJavaScript("function getUrl(entity) { return 'https://docs.example/' + entity.getLabel(); }");

		List<String> urls = new ArrayList<String>();
		for (SEntity entity : model.findAll(SEntity.class, template.getTotalFilter())) {
			urls.add(template.getURL(entity));
		}
		// Only the exterior wall is admitted: the partition fails the name condition and the slab
		// fails the class.
		assertEquals(Arrays.asList("https://docs.example/Exterior wall"), urls);
	}

	@Test
	public void aTypeFilterAdmitsThatClassAndTypeAndIsFoundOnItsLink()
	{
		SModel model = new SModel("Types");
		SType w300 = type(model, "W300");
		SWall wall = add(model, new SWall(), "A", w300);
		SWall other = add(model, new SWall(), "B", type(model, "W100"));
		SSlab slab = add(model, new SSlab(), "C", w300);

		// The filter admits an SWall whose type code is "W300". The other wall fails on its type,
		// and the slab fails on its class although it shares the type.
		ClassAndIdentityFilter filter = new ClassAndIdentityFilter(SWall.class, IdentificationType.TYPE, "W300");
		assertTrue(filter.accept(wall));
		assertFalse(filter.accept(other));
		assertFalse(filter.accept(slab));

		Hyperlink link = new Hyperlink("https://docs.example/w300", "W300", false, false, filter);
		// A newly built equal filter is found, so hasFilter compares filters by value, not by
		// identity.
		assertTrue(link.hasFilter(new ClassAndIdentityFilter(SWall.class, IdentificationType.TYPE, "W300")));
		assertFalse(link.hasFilter(new ClassAndIdentityFilter(SSlab.class, IdentificationType.TYPE, "W300")));
	}

	@Test
	public void aCopiedLinkKeepsItsOwnFilters()
	{
		ClassAndIdentityFilter w300 = new ClassAndIdentityFilter(SWall.class, IdentificationType.TYPE, "W300");
		ClassAndIdentityFilter w100 = new ClassAndIdentityFilter(SWall.class, IdentificationType.TYPE, "W100");
		Hyperlink link = new Hyperlink("https://docs.example/walls", "Walls", false, false, w300);
		// The copy's filters are changed below, and the original must still hold exactly w300.
		Hyperlink copy = new Hyperlink(link);

		copy.addFilter(w100);
		copy.removeFilter(w300);

		assertTrue(link.hasFilter(w300));
		assertFalse(link.hasFilter(w100));
	}
}
