/*
 * Runs two agreed-list rules on walls and slabs built by hand: property values checked against a
 * list converted from an Excel-style sheet, and layers checked against a class-to-layer table. The
 * shared run helper drives each rule through its filter and check cycle. It maps each problem key
 * to its severity and involved entities, so a test compares one sorted map.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.externaldataplugin.excel.ExcelDataSource;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Property values and layers from agreed lists, on components built by hand. PropertyRuleTemplateWithFilters
 * and ManualCheckingRule make a table setting panel when initialized (its table reads Session);
 * RelativeNumberRule, being final, reads the open model in postCheck (the model-handling plug-in
 * reads Session): they do not run here.
 */
public class DataRulesDisplayTest
{
	private final SModel model = new SModel("Data");

	/**
	 * Gives each wall a Pset_WallCommon with the given FireRating. AcousticRating is set only when
	 * it is not null, so null leaves that property absent rather than empty.
	 */
	private SWall wall(String fireRating, String acoustics)
	{
		SWall wall = new SWall();
		model.add(wall);
		PropertySet pset = new PropertySet(null);
		wall.addExtensionProperty("Pset_WallCommon", pset);
		pset.setValue("FireRating", StringProperty.class, fireRating, false);
		if (acoustics != null) {
			pset.setValue("AcousticRating", StringProperty.class, acoustics, false);
		}
		return wall;
	}

	/**
	 * initEntityFilter must come before getEntityFilter is used, and preCheck and postCheck wrap
	 * the checks. Entities the filter rejects are never checked. Because issues is keyed by
	 * problem key, a later problem with the same key would replace an earlier one.
	 */
	private Map<String, String> run(Constraint rule)
	{
		new ConstraintModel().add(rule);
		rule.initEntityFilter();
		rule.preCheck();
		for (Entity entity : model.findAll(SEntity.class)) {
			if (rule.getEntityFilter().accept(entity)) {
				rule.check(entity);
			}
		}
		rule.postCheck();
		Map<String, String> issues = new TreeMap<String, String>();
		for (Problem problem : rule.getProblems()) {
			issues.put(problem.getKey().toString(), problem.getSeverity().getName() + " "
				+ ConstraintUtils.collectionToString(problem.getAllInvolvedEntities(), true));
		}
		return issues;
	}

	@Test
	public void eachPropertyMustHaveAValueAgreedForThatProperty()
	{
		// The first two walls match EI* and REI* and carry the agreed acoustic value. The third
		// wall has an acoustic value in its fire rating and no acoustic rating at all.
		wall("EI60", "40 dB");
		wall("REI90", "40 dB");
		SWall wrong = wall("40 dB", null);

		ConstructionTypesFromAgreedListConstraint rule = new ConstructionTypesFromAgreedListConstraint();
		rule.getControlParameter("cpFilterParameter")
			.setValue(FilteringUtils.convertClassesToClassFilters(new Class[] { SWall.class }));
		// the rows come in as from an Excel sheet of agreed values
		TableParameter list = (TableParameter) rule.getControlParameter("constructionTypeList");
		// The sheet's table gets three columns, class, property and value.
		// convertDataSourceSolution then copies its rows into the rule's constructionTypeList
		// table.
		DataSourceSolution sheet = new ExcelDataSource(DataSourceRequirements.COMPONENT_PROPERY_VALUES, null);
		sheet.setTableModel(new DefaultTableParameterModel(new String[] { "class", "property", "value" }));
		String walls = SEntity.getLocalizedClassName(SWall.class);
		sheet.getTableModel().addRow(new Object[] { walls, "Pset_WallCommon.FireRating", "EI*" });
		sheet.getTableModel().addRow(new Object[] { walls, "Pset_WallCommon.AcousticRating", "40 dB" });
		sheet.getTableModel().addRow(new Object[] { walls, "Pset_WallCommon.FireRating", "REI*" });
		rule.convertDataSourceSolution(sheet, list);

		Map<String, String> expected = new TreeMap<String, String>();
		// a fire rating is not accepted by the value agreed for the acoustic rating
		expected.put("UNKNOWN_VALUES" + SWall.class + "Pset_WallCommon.FireRating40 dB", "NORMAL " + wrong.getDisplayName());
		// Only the third wall lacks AcousticRating, so it alone is reported with NO_VALUE; the
		// conforming walls raise no issues.
		expected.put("NO_VALUEPset_WallCommon.AcousticRating" + SWall.class, "NORMAL " + wrong.getDisplayName());
		assertEquals(expected, run(rule));
	}

	/**
	 * With a layer, the component gets an Extrusion that the layer groups, so the layer is reached
	 * through the geometry. With null, the component has no geometry and hence no layer.
	 */
	private <T extends SEntity> T onLayer(T component, Layer layer)
	{
		model.add(component);
		if (layer != null) {
			Extrusion geometry = new Extrusion();
			model.add(geometry);
			component.addGeometry(geometry);
			layer.relate(Groups.class, geometry);
		}
		return component;
	}

	@Test
	public void componentsMustBeOnALayerAgreedForTheirClassAndType()
	{
		Layer walls = new Layer();
		model.add(walls);
		walls.name.setValue("A-WALL");
		Layer other = new Layer();
		model.add(other);
		other.name.setValue("X");
		onLayer(new SWall(), walls);
		SWall wrong = onLayer(new SWall(), other);
		SWall bare = onLayer(new SWall(), null);
		SSlab slab = onLayer(new SSlab(), null);

		// The anonymous subclass returns the resource bundle of
		// LayerOfComponentFromAgreedListConstraint, so problem texts come from the named rule's
		// bundle.
		LayerOfComponentFromAgreedListConstraint rule = new LayerOfComponentFromAgreedListConstraint()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public ResourceBundle getResourceBundle()
			{
				return getResourceBundle(LayerOfComponentFromAgreedListConstraint.class);
			}
		};
		DefaultTableParameterModel list = ((TableParameter) rule.getControlParameter("LayerList")).getTableModel();
		// Walls of any type must sit on a layer matching A-*, and slabs on one matching S-*.
		list.addRow(new Object[] { SWall.class, "*", "A-*" });
		list.addRow(new Object[] { SSlab.class, "", "S-*" });

		// Components here have no type, so the keys carry the undefined type text after a space.
		String type = " " + ConstraintUtils.getUndefinedType();
		Map<String, String> expected = new TreeMap<String, String>();
		// The wall on A-WALL matches A-* and raises nothing. The wall on X is reported MAJOR with
		// the layer name at the end of the key.
		expected.put("WrongLayer" + SWall.class + type + "_ X", "MAJOR " + wrong.getDisplayName());
		// walls and slabs without a layer are reported apart, each under its own class
		expected.put("NoLayers" + SWall.class + type, "NORMAL " + bare.getDisplayName());
		expected.put("NoLayers" + SSlab.class + type, "NORMAL " + slab.getDisplayName());
		assertEquals(expected, run(rule));
	}
}
