/*
 * Checks required property sets on walls, using three table rows: a set matching Pset_Wall* must
 * have FireRating, PSET_WALLCOMMON must not have LoadBearing, and Pset_Acoustics is optional. The
 * rule is given the local model and its own resource bundle, every wall is checked directly, and
 * the problems become a sorted map of key to severity and entities. The expected keys show that
 * the upper-case name still matches Pset_WallCommon.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;

import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

/** Listed classes must carry the named property sets and properties, matched by name pattern. */
public class RequiredPropertySetsDisplayTest
{
	/**
	 * A null set name leaves the wall without any property set, and a null loadBearing leaves that
	 * property absent.
	 */
	private static SWall wall(SModel model, String psetName, Object fireRating, Object loadBearing)
	{
		SWall wall = new SWall();
		model.add(wall);
		if (psetName != null) {
			PropertySet pset = new PropertySet(null);
			wall.addExtensionProperty(psetName, pset);
			pset.setValue("FireRating", StringProperty.class, fireRating, false);
			if (loadBearing != null) {
				pset.setValue("LoadBearing", BooleanProperty.class, loadBearing, false);
			}
		}
		return wall;
	}

	@Test
	public void missingSetsPropertiesAndValuesAreReportedPerComponent()
	{
		final SModel model = new SModel("Walls");
		SWall rated = wall(model, "Pset_WallCommon", "EI60", Boolean.TRUE);
		// A rating of only spaces is expected to count as no value.
		SWall blank = wall(model, "Pset_WallCommon", "  ", null);
		SWall bare = wall(model, null, null, null);

		RequiredPropertySets rule = new RequiredPropertySets()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Model getTargetModel()
			{
				return model;
			}

			@Override
			public ResourceBundle getResourceBundle()
			{
				return getResourceBundle(RequiredPropertySets.class);
			}
		};
		new ConstraintModel().add(rule);
		TableParameter table = (TableParameter) rule.getControlParameter("requiredPropertySets");
		for (Object[] row : new Object[][] {
			{ SWall.class, "Pset_Wall*", "FireRating", "mustHave", null, null },
			{ SWall.class, "PSET_WALLCOMMON", "LoadBearing", "mustNotHave", null, null },
			{ SWall.class, "Pset_Acoustics", "", "optional", null, null } }) {
			table.getTableModel().addRow(new Vector<Object>(Arrays.asList(row)));
		}

		rule.preCheck();
		for (SWall wall : new SWall[] { rated, blank, bare }) {
			// No accept call or entity filter is used here, so all three walls are checked.
			rule.check(wall);
		}
		rule.postCheck();

		Map<String, String> issues = new TreeMap<String, String>();
		for (Problem problem : rule.getProblems()) {
			issues.put(problem.getKey().toString(), problem.getSeverity().getName() + " "
				+ ConstraintUtils.collectionToString(problem.getAllInvolvedEntities(), true));
		}
		String w = SEntity.getLocalizedClassName(SWall.class);
		Map<String, String> expected = new TreeMap<String, String>();
		// No wall has Pset_Acoustics, and that gives one MAJOR problem with no involved entities
		// and a key ending in true.
		expected.put("NO_PROPERTYSET" + w + "Pset_Acousticstrue", "MAJOR ");
		// Only the rated wall has LoadBearing, so only it is reported as having a forbidden value.
		expected.put("FORBIDDEN_VALUE" + w + "PSET_WALLCOMMONLoadBearing", "NORMAL " + rated.getDisplayName());
		expected.put("NO_VALUE" + w + "Pset_Wall*FireRating", "NORMAL " + blank.getDisplayName());
		expected.put("NO_PROPERTY" + w + "PSET_WALLCOMMONLoadBearingfalse", "NORMAL " + blank.getDisplayName());
		// The bare wall has no sets at all, so it is reported once for each of the two patterns
		// that require a set.
		expected.put("NO_PROPERTYSET" + w + "Pset_Wall*false", "NORMAL " + bare.getDisplayName());
		expected.put("NO_PROPERTYSET" + w + "PSET_WALLCOMMONfalse", "NORMAL " + bare.getDisplayName());
		assertEquals(expected, issues);
	}
}
