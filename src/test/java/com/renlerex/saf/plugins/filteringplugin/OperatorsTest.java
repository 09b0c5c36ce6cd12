/*
 * Calls the Operators constants directly through accept, tuneValue and isUnary: wildcard matching
 * with * and ?, containment, set membership, numeric comparison and definedness.
 */
package com.renlerex.saf.plugins.filteringplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The comparison rules behind filter conditions. */
public class OperatorsTest
{
	@Test
	public void wildcardsMatchWholeTextsAndOtherPatternCharactersAreLiteral()
	{
		// The "." in the pattern is literal, so "aXbxyz" fails. Matching ignores case, and only
		// MATCHES_CASE compares case.
		assertTrue(Operators.MATCHES.accept("A.Bxyz", "a.b*"));
		assertFalse(Operators.MATCHES.accept("aXbxyz", "a.b*"));
		assertTrue(Operators.MATCHES.accept("Wall (1)", "wall (?)"));
		assertFalse(Operators.MATCHES_CASE.accept("Wall", "wall"));
		assertTrue(Operators.CONTAINS.accept("Exterior wall", "WALL"));
		assertFalse(Operators.CONTAINS.accept("Exterior", "wall"));
	}

	@Test
	public void setOperatorsTestEachTargetAndWrapASingleTarget()
	{
		// tuneValue wraps a single target in a one-element list. Each list element is then matched
		// as a pattern, so "w*" admits "Wall".
		Object targets = Operators.ONE_OF.tuneValue("w*");
		assertEquals(Collections.singletonList("w*"), targets);
		assertTrue(Operators.ONE_OF.accept("Wall", Arrays.asList("slab", "w*")));
		assertFalse(Operators.NONE_OF.accept("Wall", Arrays.asList("slab", "w*")));
		assertTrue(Operators.NONE_OF.accept("Roof", Arrays.asList("slab", "w*")));
	}

	@Test
	public void numbersCompareAcrossTypesAndEmptyTextIsUndefined()
	{
		// The int 3 and the double 2.5 are compared as numbers.
		assertTrue(Operators.AT_LEAST.accept(3, 2.5));
		assertFalse(Operators.SMALLER.accept(3, 2.5));
		assertTrue(Operators.AT_MOST.accept(2.5, 2.5));
		// The text "3" is not treated as a number, so it is not greater than 2.5.
		assertFalse(Operators.GREATER.accept("3", 2.5));
		// Empty text counts as undefined. These operators are unary, so the null target is not
		// used.
		assertTrue(Operators.IS_UNDEFINED.accept("", null));
		assertTrue(Operators.IS_DEFINED.accept("", null));
		assertTrue(Operators.IS_UNDEFINED.isUnary());
	}
}
