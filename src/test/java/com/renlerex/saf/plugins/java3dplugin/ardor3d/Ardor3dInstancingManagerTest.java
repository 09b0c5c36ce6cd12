package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ardor3d.renderer.state.GLSLShaderObjectsState;

import org.junit.Test;

/**
 * Draws the registered meshes in batches, as Mesh.render asks for them.
 */
public class Ardor3dInstancingManagerTest
{
	@Test
	public void theLastBatchHoldsOnlyTheMeshesLeft()
	{
		Ardor3dInstancingManager manager = new Ardor3dInstancingManager();
		for (int i = 0; i < 25; i++)
		{
			manager.registerMesh(new OptimizedMesh());
		}
		GLSLShaderObjectsState shader = new GLSLShaderObjectsState();

		// 25 meshes with a batch size of 20 go out as 20 and 5.
		assertTrue(manager.apply(null, null, shader));
		assertEquals(20, manager.getPrimitiveCount());
		assertTrue(manager.apply(null, null, shader));
		assertEquals(5, manager.getPrimitiveCount());
		assertFalse(manager.apply(null, null, shader));
	}
}
