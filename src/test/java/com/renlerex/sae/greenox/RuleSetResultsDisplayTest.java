/*
 * Builds a model of three walls and a rule set that holds a nested rule set with one enabled rule
 * plus one disabled rule, then runs the checking loop once before each test. The tests then assert
 * on the results, issues and decision states that loop leaves. The check method refills the shared
 * fields every time, so each test starts from the same freshly checked results. The decisions test
 * sets states on problems and on categories, then reads them back through the rule and through the
 * outer rule set. The last test only round-trips state constants through Java serialization.
 */
package com.renlerex.sae.greenox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.constraints.construction.RequiredPropertySets;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * A rule set checked on a model as the checking loop below Constraint.runCheck checks it
 * (runCheck itself reads Session.isViewer), and the decisions made on its issues.
 */
public class RuleSetResultsDisplayTest
{
	/**
	 * Every wall made by wall() is added here, and each rule's getTargetModel returns it, so the
	 * checking loop enumerates these walls.
	 */
	private final SModel model = new SModel("Walls");
	/**
	 * Outer rule set: it holds nested and the disabled acoustics rule, and the loop walks its
	 * possible constraints.
	 */
	private final ConstraintModel cset = new ConstraintModel();
	/**
	 * Inner rule set placed in cset; fireRating lives here, so its checked events must reach
	 * listeners on cset.
	 */
	private final ConstraintModel nested = new ConstraintModel();
	/**
	 * rated carries FireRating EI60, blank an empty FireRating, and bare no Pset_WallCommon at
	 * all.
	 */
	private SWall rated, blank, bare;
	private RequiredPropertySets fireRating, acoustics;

	/**
	 * Creates a RequiredPropertySets rule, adds it to the given set and writes one row to its
	 * requiredPropertySets table naming SWall, the property set and the property, with mustHave.
	 */
	private RequiredPropertySets rule(ConstraintModel in, String pset, String property)
	{
		// The overrides make the rule check this class's model and read its texts from the
		// RequiredPropertySets bundle.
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
		in.add(rule);
		((TableParameter) rule.getControlParameter("requiredPropertySets")).getTableModel()
			.addRow(new Vector<Object>(Arrays.asList(SWall.class, pset, property, "mustHave", null, null)));
		return rule;
	}

	/**
	 * Adds a new wall to the model; a non-null rating puts a Pset_WallCommon with a FireRating
	 * string on it, while null leaves the wall without that property set.
	 */
	private SWall wall(String fireRating)
	{
		SWall wall = new SWall();
		model.add(wall);
		if (fireRating != null) {
			PropertySet pset = new PropertySet(null);
			wall.addExtensionProperty("Pset_WallCommon", pset);
			pset.setValue("FireRating", StringProperty.class, fireRating, false);
		}
		return wall;
	}

	@Before
	public void check()
	{
		rated = wall("EI60");
		blank = wall("");
		bare = wall(null);
		// nested goes into cset so the loop, which only walks cset, reaches fireRating.
		cset.add(nested);
		fireRating = rule(nested, "Pset_WallCommon", "FireRating");
		// Its row has an empty property name, but the rule is disabled on the next line, so the
		// row is never checked.
		acoustics = rule(cset, "Pset_Acoustics", "");
		acoustics.setEnabledState(ConstraintControlInterface.DISABLED);
		for (Constraint rule : cset.getPossibleConstraints(true)) {
			if (rule.getEnabledState() == ConstraintControlInterface.ENABLED) {
				// The entity filter is set up before the enumeration below reads it, followed by
				// preCheck, one check per matching entity, then postCheck.
				rule.initEntityFilter();
				rule.preCheck();
				// Only entities of the rule's entity class that pass its filter reach check.
				for (Enumeration<?> e = model.getEntities(rule.getEntityClass(), rule.getEntityFilter()); e.hasMoreElements();) {
					rule.check((Entity) e.nextElement());
				}
				rule.postCheck();
			}
			((ConstraintModel) rule.getModel()).fireConstraintChecked(new ConstraintCheckedEvent(rule));
		}
	}

	@Test
	public void checkedRulesGiveResultsAndTheRuleSetHearsOfEachRule()
	{
		final List<Object> checked = new ArrayList<Object>();
		// The listener sits on the outer set, while the event is fired on nested; receiving it
		// here shows events travel up from a nested set.
		cset.addConstraintCheckedListener(e -> checked.add(e.getSource()));
		nested.fireConstraintChecked(new ConstraintCheckedEvent(fireRating));
		assertEquals(Arrays.asList(fireRating), checked);

		// Two of the three walls fail (blank has an empty value, bare has no property set), giving
		// ISSUES with two problems.
		assertEquals(ConstraintResultsEnumeration.ISSUES, fireRating.getResult());
		assertEquals(ConstraintResultsEnumeration.SKIPPED, acoustics.getResult());
		assertEquals(2, fireRating.getProblems().size());
		// With both arguments null the expected set is every wall that has a problem: blank and
		// bare, but not rated.
		assertEquals(new java.util.HashSet<Entity>(Arrays.asList(blank, bare)),
			fireRating.getComponentsWithProblems(null, null));
		// New issues have NORMAL severity and no decision, and the outer set reports the same.
		assertEquals(IssueSeverity.NORMAL, cset.getSeverity());
		assertTrue(cset.hasState(IssueSeverity.NORMAL, DecisionState.UNDEFINED));
		assertEquals(DecisionState.UNDEFINED, cset.getDecisionState());
	}

	@Test
	public void decisionsOnIssuesAndCategoriesReachTheRuleSet()
	{
		Problem[] problems = fireRating.getProblems().toArray(new Problem[0]);
		// The two problems come in no fixed order, so the one involving blank is picked by content
		// and the other is taken as bare's.
		Problem noValue = problems[0].getAllInvolvedEntities().contains(blank) ? problems[0] : problems[1];
		Problem noPset = noValue == problems[0] ? problems[1] : problems[0];
		// The decision is stored per entity and is read back below for the same wall, rated.
		noValue.assignDecisionState(rated, DecisionState.INFORMATION);

		// Accepting every main category makes the outer set ACCEPTED, while the per-entity
		// INFORMATION decision made before stays as it was.
		for (Object category : fireRating.getMainCategories()) {
			((ProblemCategory) category).setDecisionState(DecisionState.ACCEPTED);
		}
		assertEquals(DecisionState.INFORMATION, noValue.getDecisionState(rated));
		assertEquals(DecisionState.ACCEPTED, cset.getDecisionState());
		assertTrue(noValue.getResolutionState());
		assertFalse(cset.hasState(IssueSeverity.NORMAL, DecisionState.UNDEFINED));

		// One REJECTED problem is enough to make the rule REJECTED even though its categories were
		// accepted, and only bare is listed under REJECTED.
		assertTrue(noPset.assignDecisionState(bare, DecisionState.REJECTED));
		assertEquals(DecisionState.REJECTED, fireRating.getDecisionState());
		assertTrue(cset.hasState(null, DecisionState.REJECTED));
		assertEquals(Arrays.asList(bare), new ArrayList<Entity>(fireRating.getComponentsWithProblems(DecisionState.REJECTED, null)));

		// Returning that problem to UNDEFINED makes the outer set UNDEFINED, not ACCEPTED.
		noPset.setDecisionState(DecisionState.UNDEFINED);
		assertEquals(DecisionState.UNDEFINED, cset.getDecisionState());

		for (Object category : fireRating.getMainCategories()) {
			((ProblemCategory) category).setReadState(true);
		}
		noPset.setReadState(false);
		// After every category was marked read, marking one problem unread leaves exactly the
		// categories that contain it unread.
		for (Object category : fireRating.getMainCategories()) {
			assertEquals(!((ProblemCategory) category).getProblems().contains(noPset),
				((ProblemCategory) category).getReadState());
		}
	}

	@Test
	public void storedDecisionsAndResultsReadBackAsTheSameStates() throws Exception
	{
		// assertArrayEquals compares with equals, so each state read back must equal the one
		// written.
		Object[] states = { DecisionState.ACCEPTED, DecisionState.REJECTED, DecisionState.UNDEFINED,
			DecisionState.INFORMATION, ConstraintResultsEnumeration.PASSED, ConstraintResultsEnumeration.ISSUES,
			ConstraintResultsEnumeration.ERROR, ConstraintResultsEnumeration.BLOCKED,
			ConstraintResultsEnumeration.GATE_CLOSED, ConstraintResultsEnumeration.IRRELEVANT };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(states);
		}
		Object[] read = (Object[]) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertArrayEquals(states, read);
	}
}
