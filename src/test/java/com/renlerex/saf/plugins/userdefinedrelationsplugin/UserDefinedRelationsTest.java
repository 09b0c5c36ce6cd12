/*
 * Checks on two small models which components may take part in a corresponding-components
 * relation, and how the user's relations and unrelations combine with a relation the program set
 * through relate. Relating a list adds a user relation to each target. Unrelating a found relation
 * hides it and records it as a user unrelation. Relating it again removes that record rather than
 * adding a user relation.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsUtils.RelationAction;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class UserDefinedRelationsTest
{
	/**
	 * Corresponding components run from an architectural to a structural model; the user
	 * relates and unrelates them as the relate actions do, a relation the program found and the
	 * user took away stays hidden until the user relates them again.
	 */
	@Test
	public void userRelationsOverrideFoundOnesUntilRestored()
	{
		UserDefinedRelations corresponding = UserDefinedRelations.CorrespondingComponents;
		SModel architecture = new SModel("A");
		architecture.setDomain(BuildingIndustryDomains.ARCHITECTURE);
		SModel structure = new SModel("S");
		structure.setDomain(BuildingIndustryDomains.STRUCTURAL_ELEMENTS);
		SWall wall = new SWall();
		architecture.add(wall);
		SWall bearingWall = new SWall();
		SColumn column = new SColumn();
		structure.add(bearingWall);
		structure.add(column);
		// The flag is cleared here, so the later check shows that the user's changes alone mark
		// the structural model as modified.
		structure.setModified(false);
		// The relation runs from the architectural wall to the structural column, and not the
		// other way round.
		assertTrue(corresponding.isEligibleFromComponent(wall) && corresponding.isEligibleToComponent(column));
		assertFalse(corresponding.isEligibleFromComponent(column) || corresponding.isEligibleToComponent(wall));

		wall.relate(corresponding, bearingWall);
		// bearingWall is already related by the program, and column is not related yet.
		UserDefinedRelationsUtils.changeRelation(wall, corresponding, RelationAction.UserRelate,
			Arrays.<SEntity> asList(bearingWall, column));
		UserDefinedRelationsUtils.changeRelation(wall, corresponding, RelationAction.UserUnrelate, bearingWall);
		assertEquals(Collections.singleton(column), wall.getRelated(corresponding));
		assertEquals(Collections.singleton(bearingWall), wall.getUserUnrelated(corresponding));
		// The user relation is also visible from the column's side.
		assertEquals(Collections.singleton(wall), column.getRelated(corresponding, false));
		assertTrue(structure.isModified(false));

		UserDefinedRelationsUtils.changeRelation(wall, corresponding, RelationAction.UserRelate, bearingWall);
		assertEquals(new HashSet<SEntity>(Arrays.asList(bearingWall, column)), wall.getRelated(corresponding));
		assertTrue(wall.getUserUnrelated(corresponding).isEmpty());
		// bearingWall is related again without becoming a user relation, since the user only
		// lifted the unrelation; column stays the only user relation.
		assertEquals(Collections.singleton(column), wall.getUserRelated(corresponding));
	}
}
