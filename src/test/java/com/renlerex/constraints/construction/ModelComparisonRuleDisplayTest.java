/*
 * Compares two versions of a model: walls are paired by unique id, and FireRating values are
 * compared with geometry left out. Both versions sit in one parent model handed to the product
 * model factory, and every wall of both versions is checked. The test compares each problem's key
 * with its generated comment after the first line. It expects one removed wall, one added wall,
 * one changed value and one property set that disappeared.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.modelchecker.plugins.modelfactory.SMCModelFactory;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Components of two model versions are paired by their unique ids: those without a peer are
 * removed or added, pairs whose compared property sets differ are modified.
 */
public class ModelComparisonRuleDisplayTest
{
	/**
	 * Adds one Pset_WallCommon under the same name for each fire rating given, so two ratings give
	 * two sets and none gives no set.
	 */
	private static SWall wall(SModel model, String uniqueId, String... fireRatings)
	{
		SWall wall = new SWall();
		model.add(wall);
		wall.setUniqueId(uniqueId);
		for (String fireRating : fireRatings) {
			PropertySet pset = new PropertySet(null);
			wall.addExtensionProperty("Pset_WallCommon", pset);
			pset.setValue("FireRating", StringProperty.class, fireRating, false);
		}
		return wall;
	}

	@Test
	public void componentsArePairedByUniqueIdAndTheirPropertySetsCompared()
	{
		SModel all = new SModel("Versions");
		SModel first = new SModel("First");
		SModel second = new SModel("Second");
		all.add(first);
		all.add(second);
		// Both versions get the same domain.
		first.setDomain(BuildingIndustryDomains.ARCHITECTURE);
		second.setDomain(BuildingIndustryDomains.ARCHITECTURE);
		wall(first, "same", "EI60");
		wall(second, "same", "EI60");
		SWall changed = wall(first, "changed", "EI60");
		wall(second, "changed", "EI90");
		// In the first version this wall has two sets under one name, and in the second version
		// only one, so the expected comment reports a removed property set.
		SWall doubled = wall(first, "doubled", "EI60", "EI30");
		wall(second, "doubled", "EI60");
		wall(first, "removed");
		wall(second, "added");
		// A factory is made only when none exists. The next line relies on the SMCModelFactory
		// constructor making getInstance return it.
		if (ProductModelFactory.getInstance() == null) {
			new SMCModelFactory();
		}
		ProductModelFactory.getInstance().setModel(all);

		ModelComparisonRule rule = new ModelComparisonRule();
		new ConstraintModel().add(rule);
		rule.cpIdentifyComponentsWithGUID.setValue(true);
		rule.cpCompareGeometries.setValue(false);
		rule.cpPropertiesTable.getTableModel().addRow(new Object[] { new PropertySetPropertyReference("Pset_WallCommon", "FireRating", null) });
		rule.preCheck();
		for (SModel model : new SModel[] { first, second }) {
			for (SWall wall : model.findAll(SWall.class)) {
				if (rule.accept(wall)) {
					rule.check(wall);
				}
			}
		}
		rule.postCheck();
		// Clears the factory model after the run so it no longer holds this test's models.
		ProductModelFactory.getInstance().setModel(null);

		Map<String, String> comments = new TreeMap<String, String>();
		for (Problem problem : rule.getProblems()) {
			String comment = problem.getGeneratedComment();
			// Keeps the text after the first line break. If there is none, indexOf gives -1 and
			// the whole comment is kept.
			comments.put(problem.getKey().toString(), comment.substring(comment.indexOf('\n') + 1));
		}
		String wallClass = SWall.getLocalizedClassName(SWall.class);
		// Every wall here has the same type, so the changed wall's type also serves for the
		// removed and added keys.
		String type = changed.getType(true);
		Map<String, String> expected = new TreeMap<String, String>();
		// The walls with ids removed and added have no peer, so each is reported with a count of
		// 1.
		expected.put("REMOVED" + wallClass + type, rule.getString("issueRemovedTypeComment", new Object[] { 1, wallClass, type }));
		expected.put("ADDED" + wallClass + type, rule.getString("issueAddedTypeComment", new Object[] { 1, wallClass, type }));
		// The wall with id same matches in both versions and raises no problem.
		expected.put("MODIFIED" + wallClass + "PSET" + type + changed.getId(), "Modified Pset_WallCommon.FireRating: EI60 -> EI90");
		expected.put("MODIFIED" + wallClass + "PSET" + type + doubled.getId(), "Property set Pset_WallCommon was removed.");
		assertEquals(expected, comments);
	}
}
