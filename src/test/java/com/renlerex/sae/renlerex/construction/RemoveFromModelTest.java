package com.renlerex.sae.renlerex.construction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;

import java.util.Collections;

import org.junit.Test;

public class RemoveFromModelTest
{
	private static <T extends SEntity> T add(SModel model, T entity, String guid)
	{
		model.add(entity);
		entity.setUniqueId(guid);
		return entity;
	}

	/**
	 * Removing a component from the model, as RemoveFromModelAction does, deletes it with its
	 * openings, the doors in them and its parts, but not the storey that contains it; an import's
	 * removal keeps the children, and a component without a unique id is not removed.
	 */
	@Test
	public void removedComponentTakesItsDependentsAlong()
	{
		SModel model = new SModel("building");
		SBuildingStorey storey = add(model, new SBuildingStorey(), "storey");
		SWall wall = add(model, new SWall(), "wall");
		SWall otherWall = add(model, new SWall(), "other");
		SOpening opening = add(model, new SOpening(), "opening");
		SDoor door = add(model, new SDoor(), "door");
		SObject part = add(model, new SObject(), "part");
		storey.relate(SContains.class, wall);
		storey.relate(SContains.class, otherWall);
		opening.relate(SVoids.class, wall);
		door.relate(SFills.class, opening);
		wall.relate(SDecomposes.class, part);
		SWall unnamed = new SWall();
		model.add(unnamed);

		model.deleteImportedEntity(wall, true);
		model.deleteImportedEntity(unnamed, true);

		assertTrue(wall.isDeleted() && opening.isDeleted() && door.isDeleted() && part.isDeleted());
		assertFalse(storey.isDeleted() || otherWall.isDeleted() || unnamed.isDeleted());
		assertEquals(Collections.singleton(otherWall), storey.getRelated(SContains.class));
		assertNull(model.getImportedObjects().get("door"));
		assertEquals(3, model.getComponentCount());

		model.deleteImportedEntity(storey, false);
		assertTrue(storey.isDeleted() && !otherWall.isDeleted());
	}
}
